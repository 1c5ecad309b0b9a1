/*
 * Bridges the Adad SDK to a host that receives plain string events through a PluginEventSink.
 * initializeAdad starts the SDK and stores the activity in a static field, and showInterstitial
 * and showVideo later pass that activity to the SDK, so initializeAdad must run before either show
 * call. prepareInterstitial and prepareVideo store the sink and give the SDK one of two listeners.
 * Each listener turns SDK callbacks into DEFAULT events with fixed names such as "video_loaded".
 * initializeBannerAd places a banner inside a full-screen FrameLayout that is added over the
 * activity's content.
 */
package ir.talriza.client;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import plugin.host.PluginEventSink;
import plugin.host.event.PluginEventType;

import org.json.JSONObject;

public class AdadB4APlugin {

    /**
     * Shared by every instance. It is set by initializeAdad, read by showInterstitial and
     * showVideo, and stays null until initializeAdad runs.
     */
    private static Activity activity;

    /**
     * Receives the event strings from both listeners. The last prepareInterstitial or prepareVideo
     * call replaces it, so both ad kinds report to whichever sink was given last.
     */
    private PluginEventSink pluginEventSink;

    /**
     * Maps "right" and "left", ignoring case, to the matching Gravity flag. Any other value,
     * including null, yields CENTER.
     */
    private static int getHorizontalPosition(String horizontal) {

        int pos;

        if ("right".equalsIgnoreCase(horizontal))
            pos = Gravity.RIGHT;
        else if ("left".equalsIgnoreCase(horizontal))
            pos = Gravity.LEFT;
        else
            pos = Gravity.CENTER;

        return pos;

    }

    /**
     * Only "top", in any case, gives TOP. "bottom" and every other value, including null, give
     * BOTTOM, so the banner defaults to the bottom edge.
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

    public AdadB4APlugin() {
    }

    /**
     * Call this method when you want to initialize the adad sdk.
     *
     * @param activity Running activity on the starts .
     */
    public static void initializeAdad(final Activity activity) {

        // The SDK receives the application context rather than the activity itself.
        Adad.initialize(activity.getApplicationContext());

        AdadB4APlugin.activity = activity;

    }

    /**
     * Call this method when you want to initialize a banner ad.
     *
     * @param activity   Running activity on the starts .
     * @param vertical   banner vertical : top or bottom.
     * @param horizontal banner horizontal : right, left or center.
     */
    public static void initializeBannerAd(final Activity activity, String vertical, String horizontal) {

        Banner ad = new Banner(activity);
        FrameLayout frameLayout = new FrameLayout(activity);

        // The horizontal and vertical flags are ORed into one gravity. For example, "left" and
        // "top" give Gravity.LEFT | Gravity.TOP, and two unknown values give CENTER | BOTTOM.
        int gravity = getHorizontalPosition(horizontal) | getVerticalPosition(vertical);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        frameLayout.addView(ad, layoutParams);
        // The wrapper fills the whole content area, so the gravity above places the wrap-content
        // banner relative to the screen. Each call adds another such layer.
        activity.addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }

    /**
     * disable banner.
     */
    public void disableBannerAds() {
        Adad.disableBannerAds();
    }

    /**
     * enable banner.
     */
    public void enableBannerAds() {
        Adad.enableBannerAds();
    }

    /**
     * Call this method when you want to a prepare a interstitial.
     *
     * @param pluginEventSink sends event.
     */
    public void prepareInterstitial(PluginEventSink pluginEventSink) {
        // The sink has to be in place before the SDK can fire the listener, because every callback
        // sends through this field.
        this.pluginEventSink = pluginEventSink;
        Adad.prepareInterstitialAd(mInterstitialListener);
    }

    public void showInterstitial() {
        // Uses the activity stored by initializeAdad rather than one passed in.
        Adad.showInterstitialAd(activity);
    }

    public void prepareVideo(PluginEventSink pluginEventSink) {
        this.pluginEventSink = pluginEventSink;
        Adad.prepareVideoAd(videoAdListener);
    }

    public void showVideo() {
        Adad.showVideoAd(activity);
    }

    /**
     * Maps each interstitial callback to a fixed event name. The JSON payload of a message is not
     * forwarded; only the word "message" is sent.
     */
    private InterstitialAdListener mInterstitialListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded() {
            pluginEventSink.send(PluginEventType.DEFAULT, "interstitial_loaded");
        }

        @Override
        public void onAdFailedToLoad() {
            pluginEventSink.send(PluginEventType.DEFAULT, "interstitial_failed");
        }

        @Override
        public void onInterstitialClosed() {
            pluginEventSink.send(PluginEventType.DEFAULT, "interstitial_closed");
        }

        @Override
        public void onInterstitialAdDisplayed() {
            pluginEventSink.send(PluginEventType.DEFAULT, "interstitial_displayed");
        }

        @Override
        public void onRemoveAdsRequested() {
            pluginEventSink.send(PluginEventType.DEFAULT, "interstitial_remove");
        }

        @Override
        public void onMessageReceive(JSONObject jsonMessage) {
            pluginEventSink.send(PluginEventType.DEFAULT, "message");
        }
    };

    /**
     * The video counterpart. Six of its callbacks send a "video_" event, a message sends
     * "message", and a remove-ads request sends nothing.
     */
    VideoAdListener videoAdListener = new VideoAdListener() {
        @Override
        public void onAdLoaded() {
            pluginEventSink.send(PluginEventType.DEFAULT, "video_loaded");
        }

        @Override
        public void onAdFailedToLoad() {
            pluginEventSink.send(PluginEventType.DEFAULT, "video_failed");
        }

        @Override
        public void onRemoveAdsRequested() {

        }

        @Override
        public void onMessageReceive(JSONObject jsonMessage) {
            pluginEventSink.send(PluginEventType.DEFAULT, "message");
        }

        @Override
        public void onVideoAdOpened() {
            pluginEventSink.send(PluginEventType.DEFAULT, "video_opened");
        }

        @Override
        public void onVideoAdInvalidated() {
            pluginEventSink.send(PluginEventType.DEFAULT, "video_invalidated");
        }

        @Override
        public void onVideoAdFinishedPlaying() {
            pluginEventSink.send(PluginEventType.DEFAULT, "video_finished");
        }

        @Override
        public void onVideoSkipped() {
            pluginEventSink.send(PluginEventType.DEFAULT, "video_skipped");
        }

    };

}
