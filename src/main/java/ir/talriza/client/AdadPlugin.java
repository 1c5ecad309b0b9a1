/*
 * A thin wrapper over the Adad SDK for callers that supply their own listeners and their own
 * activity or context. createBannerAds builds the banner on the UI thread inside a full-screen
 * FrameLayout, positioned by a gravity derived from words such as "top" or "left". The other
 * methods forward directly to Adad's static calls. The constructor is protected, so instances come
 * from subclasses such as AdadUnityPlugin.
 */
package ir.talriza.client;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdadPlugin {

    protected AdadPlugin() {
    }

    /**
     * Only "top", ignoring case, yields TOP. Anything else, including null, yields BOTTOM.
     */
    private static int getVerticalPosition(String vertical) {

        int pos;

        if ("top".equalsIgnoreCase(vertical))
            pos = Gravity.TOP;
        else if ("bottom".equalsIgnoreCase(vertical))
            pos = Gravity.BOTTOM;
        else
            pos = Gravity.BOTTOM;

        return pos;

    }

    /**
     * "right" and "left" map to their Gravity flags. "center" and every unmatched value fall
     * through to CENTER.
     */
    private static int getHorizontalPosition(String horizontal) {

        int pos;

        if ("right".equalsIgnoreCase(horizontal))
            pos = Gravity.RIGHT;
        else if ("left".equalsIgnoreCase(horizontal))
            pos = Gravity.LEFT;
        else if ("center".equalsIgnoreCase(horizontal))
            pos = Gravity.CENTER;
        else
            pos = Gravity.CENTER;

        return pos;

    }

    /**
     * Call this method when you want to initialize a banner ad.
     *
     * @param activity   Running activity on the starts .
     * @param vertical   banner vertical : top or bottom.
     * @param horizontal banner horizontal : right, left or center.
     * @param adListener Banner ad listener.
     */
    public void createBannerAds(final Activity activity, final String horizontal, final String vertical, final AdListener adListener) {

        // View creation and addContentView run inside runOnUiThread, so callers on other threads
        // can use this method. The listener is attached only after the view has been added.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AdView adView = new Banner(activity);
                FrameLayout frameLayout = new FrameLayout(activity);
                // Parameters arrive horizontal first here, which is the reverse of the javadoc
                // order. For example, ("left", "top") gives LEFT | TOP.
                int gravity = getHorizontalPosition(horizontal) | getVerticalPosition(vertical);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
                frameLayout.addView(adView, layoutParams);
                activity.addContentView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                adView.setAdListener(adListener);

            }
        });

    }

    public void disableBannerAds() {
        Adad.disableBannerAds();
    }

    public void enableBannerAds() {
        Adad.enableBannerAds();
    }

    public void prepareInterstitial(InterstitialAdListener interstitialAdListener) {
        Adad.prepareInterstitialAd(interstitialAdListener);
    }

    public void showInterstitial(Context context) {
        Adad.showInterstitialAd(context);
    }

    public void prepareVideo(VideoAdListener videoAdListener) {
        Adad.prepareVideoAd(videoAdListener);
    }

    public void showVideo(Activity activity) {
        Adad.showVideoAd(activity);
    }

}
