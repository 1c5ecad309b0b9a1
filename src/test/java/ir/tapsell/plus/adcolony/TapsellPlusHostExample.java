package ir.tapsell.plus.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import ir.tapsell.plus.AdRequest;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.AdShowRequest;
import ir.tapsell.plus.SdkConfig;
import ir.tapsell.plus.adnetwork.AdLoadCallback;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;

/**
 * Does the Tapsell Plus host's part for the AdColony adapter: gives it the app's AdColony id,
 * asks it for an ad of a zone and shows the ad once it is loaded. Every callback the adapter gives
 * is written to events.
 */
public class TapsellPlusHostExample {
    public final List<String> events = new ArrayList<>();

    public TapsellPlusHostExample(String adColonyAppId) {
        // SdkConfig is a shared singleton, so this id applies to every later request on the
        // adapter, whichever host made it.
        SdkConfig.getInstance().appConfig.adColonyId = adColonyAppId;
    }

    public void requestAndShow(final Activity activity, final String zoneId, final AdTypeEnum type) {
        // The request id is derived from the zone. For example, "zone-video" gives
        // "request-zone-video".
        AdColonyAdapter.getInstance().requestAd(activity, new AdRequest("request-" + zoneId, type), zoneId, new AdLoadCallback() {
            @Override
            public void onLoaded(AdNetworkEnum network) {
                events.add("loaded " + network);
                // Showing from the load callback puts "opened" right after "loaded".
                show(activity, zoneId, type);
            }

            @Override
            public void onFailed(String error) {
                events.add("failed " + error);
            }
        });
    }

    /**
     * Also callable without a fresh load. Showing a zone whose ad was already shown gives "error
     * Ad is not ready".
     */
    public void show(Activity activity, String zoneId, AdTypeEnum type) {
        AdColonyAdapter.getInstance().showAd(activity, new AdShowRequest(new AdShowListener() {
            @Override
            public void onOpened() {
                events.add("opened");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }

            @Override
            public void onError(String error) {
                events.add("error " + error);
            }
        }), zoneId, type);
    }
}
