// Stand-in for the Tapsell SDK's banner view (not served by any registry). loadAd shows a plain
// placeholder banner of the type's size, or stays empty and hidden when the request fails.
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.tapsell.sdk.PlaceholderAds;

public class TapsellBannerView extends FrameLayout {

    public TapsellBannerView(Context context) {
        super(context);
    }

    public TapsellBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(final Context context, String zoneId, final TapsellBannerType type) {
        PlaceholderAds.request(zoneId, new PlaceholderAds.Result() {
            @Override
            public void loaded(String adId) {
                PlaceholderAds.consume(adId);
                float density = context.getResources().getDisplayMetrics().density;
                TextView ad = new TextView(context);
                ad.setText("Ad (placeholder)");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(ad, new LayoutParams((int) (type.width * density), (int) (type.height * density)));
                setVisibility(VISIBLE);
            }

            @Override
            public void failed(String error) {
                removeAllViews();
                setVisibility(GONE);
            }
        });
    }
}
