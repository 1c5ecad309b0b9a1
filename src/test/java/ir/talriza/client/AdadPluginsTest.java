package ir.talriza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import host.AppHost;

/** The Adad plug-in bridges driven by their host (AdadHostExample). */
@RunWith(RobolectricTestRunner.class)
public class AdadPluginsTest {
    private Activity activity;
    private AdadHostExample host;

    @Before
    public void setUp() throws Exception {
        // Same reset as in AdadB4APluginTest, so each test starts with Adad uninitialized. The
        // invalidated-video test needs this.
        Field instance = SdkCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new AdadHostExample(activity);
    }

    @After
    public void tearDown() {
        // The Unity test turns banner ads off; this turns them on again after every test.
        Adad.enableBannerAds();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banner the bridge laid over the activity, and its gravity. */
    private Banner banner() {
        // Assumes the bridge's overlay is the content view's last child and holds the banner as
        // its first child. A view added over it breaks these casts.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        return (Banner) ((FrameLayout) overlay).getChildAt(0);
    }

    private static int gravity(View v) {
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity;
    }

    @Test
    public void b4aHostGetsBannerInterstitialAndVideoEvents() {
        host.runB4A(false);
        idle();
        assertEquals(Gravity.TOP | Gravity.LEFT, gravity(banner()));
        assertTrue(host.events.toString(), host.events.contains("interstitial_displayed"));
        // Closing the placeholder dialog is what produces interstitial_closed.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("[interstitial_loaded, interstitial_displayed, interstitial_closed]", host.events.toString());
        assertEquals("[Ad (placeholder)]", textsOf(banner()));

        host.events.clear();
        // Same host and activity as before. The cleared events hold only the video run.
        host.runB4A(true);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("[video_loaded, video_opened, video_finished]", host.events.toString());
    }

    @Test
    public void unityHostGetsItsEventsAndDisabledBannersFail() {
        host.runUnity();
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, gravity(banner()));
        assertEquals("[banner_loaded, interstitial_loaded, interstitial_displayed, interstitial_closed]",
                host.events.toString());

        host.events.clear();
        // Disabling hides the existing banner. A banner requested afterwards reports a failure
        // through its listener once the looper runs.
        AdadUnityPlugin.getInstance().disableBannerAds();
        assertEquals(View.GONE, banner().getVisibility());
        AdadUnityPlugin.getInstance().createBannerAds(activity, "right", "top", host.new Events("banner"));
        idle();
        assertEquals("[banner_failed]", host.events.toString());
    }

    @Test
    public void showingAVideoThatDidNotLoadIsInvalidated() {
        AdadB4APlugin plugin = new AdadB4APlugin();
        plugin.prepareVideo(host);
        idle();
        AdadB4APlugin.initializeAdad(activity);
        // A second plugin instance still reports to the host given to prepareVideo, so the event
        // target is not kept per instance.
        new AdadB4APlugin().showVideo();
        assertEquals("[video_failed, video_invalidated]", host.events.toString());
    }

    @Test
    public void richAdAndTargetingMethods() throws Exception {
        AdadUnityPlugin.getInstance().initializeAdad(activity);
        JSONArray packages = new JSONArray(TargetingMethods.getInstalledPackages());
        assertTrue(packages.toString(), packages.toString().contains(RuntimeEnvironment.getApplication().getPackageName()));

        Rich.startupAdvertisement("{\"qw4\":\"qe1\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the activity is built from it by hand.
        Activity rich = Robolectric.buildActivity(AdadActivity.class, started).setup().get();
        idle();
        assertEquals("[Ad (placeholder)]", textsOf(rich.findViewById(android.R.id.content)));
    }

    private static String textsOf(View v) {
        return AppHost.visibleTexts(v).toString();
    }
}
