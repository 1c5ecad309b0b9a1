// Stand-in for the Tapsell SDK's native banner manager (not served by any registry): only the members
// the app calls. getAd answers one placeholder ad id or a failure (see PlaceholderAds); bindAd shows
// the app's own template as the placeholder ad.
package ir.tapsell.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.sdk.AdRequestCallback;
import ir.tapsell.sdk.PlaceholderAds;

public class TapsellNativeBannerManager {

    public static void getAd(Context context, String zoneId, final AdRequestCallback callback) {
        PlaceholderAds.request(zoneId, new PlaceholderAds.Result() {
            @Override
            public void loaded(String adId) {
                callback.onResponse(new String[]{adId});
            }

            @Override
            public void failed(String error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * Shows the template for an ad id that getAd handed out and that was not bound yet; any other id
     * leaves the template hidden.
     */
    public static void bindAd(Context context, TapsellNativeBannerViewManager manager, String zoneId, String adId) {
        if (PlaceholderAds.consume(adId)) {
            manager.templateView.setVisibility(View.VISIBLE);
        }
    }

    public static class Builder {
        private ViewGroup parentView;
        private int templateLayout;

        public Builder setParentView(ViewGroup parentView) {
            this.parentView = parentView;
            return this;
        }

        public Builder setContentViewTemplate(int templateLayout) {
            this.templateLayout = templateLayout;
            return this;
        }

        public TapsellNativeBannerViewManager inflateTemplate(Context context) {
            View template = LayoutInflater.from(context).inflate(templateLayout, parentView, false);
            template.setVisibility(View.GONE);
            parentView.addView(template);
            return new TapsellNativeBannerViewManager(template);
        }
    }
}
