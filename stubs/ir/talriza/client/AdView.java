// Stand-in for the Adad ad SDK's ad view (not served by any registry). Attached to a window, it
// asks for an ad: a placeholder ad (onAdLoaded) once Adad is initialized and banners are enabled,
// onAdFailedToLoad otherwise.
package ir.talriza.client;

import android.content.Context;

public abstract class AdView extends AdBaseView {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Adad.bannerAttached(this);
        // Posted, so a listener set right after attaching still gets the answer.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        Adad.bannerDetached(this);
        super.onDetachedFromWindow();
    }

    private void loadAd() {
        if (!Adad.isInitialized() || !Adad.areBannersEnabled()) {
            if (adListener != null)
                adListener.onAdFailedToLoad();
            return;
        }
        clientStatedReady();
        presentAd();
        if (adListener != null)
            adListener.onAdLoaded();
    }
}
