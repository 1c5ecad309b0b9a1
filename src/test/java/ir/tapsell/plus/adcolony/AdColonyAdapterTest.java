package ir.tapsell.plus.adcolony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.tapsell.plus.model.AdTypeEnum;

/** The AdColony adapter driven by the Tapsell Plus host (TapsellPlusHostExample). */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostRequestsAndShowsAnInterstitialAndARewardedVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the AdColony id in the shared SdkConfig, so it holds for every later request in
        // this test.
        TapsellPlusHostExample host = new TapsellPlusHostExample("app-colony-id");
        // No rewarded video was requested yet, so AdColony holds no reward listener.
        AdColony.setRewardListener(null);

        host.requestAndShow(activity, "zone-interstitial", AdTypeEnum.INTERSTITIAL);
        idle();
        // Closing the placeholder dialog ends the ad. For a rewarded video the reward arrives
        // before closed.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("[loaded AD_COLONY, opened, closed]", host.events.toString());

        host.events.clear();
        host.requestAndShow(activity, "zone-video", AdTypeEnum.REWARDED_VIDEO);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("[loaded AD_COLONY, opened, rewarded, closed]", host.events.toString());

        // A shown ad is gone: showing it again tells the host it is not ready.
        host.events.clear();
        host.show(activity, "zone-video", AdTypeEnum.REWARDED_VIDEO);
        assertEquals("[error Ad is not ready]", host.events.toString());
    }

    @Test
    public void withoutAnAdColonyIdTheRequestsFail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an empty AdColony id both requests fail, and each ad type words its failure
        // differently.
        TapsellPlusHostExample host = new TapsellPlusHostExample("");

        host.requestAndShow(activity, "zone-unconfigured-1", AdTypeEnum.INTERSTITIAL);
        host.requestAndShow(activity, "zone-unconfigured-2", AdTypeEnum.REWARDED_VIDEO);
        idle();
        assertEquals("[failed RequestNotFilled, failed onRewardedVideoAdRequestNotFilled]", host.events.toString());
    }
}
