// Stand-in for the Adad ad SDK's base ad view (not served by any registry). Once the ad client
// states it is ready, presentAd shows a plain placeholder ad inside the view.
package ir.talriza.client;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class AdBaseView extends RelativeLayout {

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public AdBaseView(Context context) {
        super(context);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The kind of ad the view shows, e.g. "banner".
     */
    abstract String getRole();

    synchronized void clientStatedReady() {
        ready = true;
        ClientLogger.log(getRole() + " ready");
    }

    /**
     * Shows the placeholder ad; does nothing before clientStatedReady.
     */
    void presentAd() {
        if (!ready)
            return;
        TextView ad = new TextView(getContext());
        ad.setText("Ad (placeholder)");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setPadding(24, 24, 24, 24);
        removeAllViews();
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
    }
}
