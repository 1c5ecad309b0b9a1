package ir.talriza.client;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import plugin.host.PluginEventSink;
import plugin.host.event.PluginEventType;

/**
 * Does the host's part for the Adad plug-in bridges: a B4A app through AdadB4APlugin (events come
 * through the sink) and a game engine through AdadUnityPlugin (its SDK listeners pass each event
 * on). Both initialize Adad, put up a banner, and show an interstitial or a video once it is
 * loaded. Every event the host gets is written to events.
 */
public class AdadHostExample implements PluginEventSink {
    /**
     * Events in arrival order, from both the sink and the Events listeners; nothing here clears
     * them.
     */
    public final List<String> events = new ArrayList<>();
    private final Activity activity;
    private final AdadB4APlugin b4a = new AdadB4APlugin();

    public AdadHostExample(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void send(PluginEventType type, String event) {
        events.add(event);
        // On the B4A path a loaded event is the only trigger for showing. The event type is not
        // looked at.
        if (event.equals("interstitial_loaded"))
            b4a.showInterstitial();
        else if (event.equals("video_loaded"))
            b4a.showVideo();
    }

    /** The B4A app: Adad, a banner at the top left, then an interstitial or a video. */
    public void runB4A(boolean video) {
        AdadB4APlugin.initializeAdad(activity);
        // The B4A bridge takes the vertical position first, which gives TOP|LEFT. The Unity call
        // below takes the horizontal position first.
        AdadB4APlugin.initializeBannerAd(activity, "top", "left");
        if (video)
            b4a.prepareVideo(this);
        else
            b4a.prepareInterstitial(this);
    }

    /** The game engine: Adad, a banner at the bottom centre, then an interstitial. */
    public void runUnity() {
        final AdadUnityPlugin unity = AdadUnityPlugin.getInstance();
        unity.initializeAdad(activity);
        unity.createBannerAds(activity, "center", "bottom", new Events("banner"));
        unity.prepareInterstitial(new Events("interstitial") {
            @Override
            public void onAdLoaded() {
                // Recording first keeps "interstitial_loaded" ahead of "interstitial_displayed".
                super.onAdLoaded();
                unity.showInterstitial(activity);
            }
        });
    }

    /** SDK listener that sends each callback to the host as "<kind>_<event>". */
    class Events implements InterstitialAdListener {
        private final String kind;

        /**
         * kind is the event prefix. For example, "banner" with a failed load gives
         * "banner_failed".
         */
        Events(String kind) {
            this.kind = kind;
        }

        @Override
        public void onAdLoaded() {
            events.add(kind + "_loaded");
        }

        @Override
        public void onAdFailedToLoad() {
            events.add(kind + "_failed");
        }

        @Override
        public void onMessageReceive(JSONObject message) {
            events.add(kind + "_message");
        }

        @Override
        public void onRemoveAdsRequested() {
            events.add(kind + "_remove");
        }

        @Override
        public void onInterstitialAdDisplayed() {
            events.add(kind + "_displayed");
        }

        @Override
        public void onInterstitialClosed() {
            events.add(kind + "_closed");
        }
    }
}
