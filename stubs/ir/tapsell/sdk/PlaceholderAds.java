// Part of the stand-in for the Tapsell SDK (not served by any registry): the one place that answers
// ad requests for the interstitial, banner and native stand-ins. No ad network is reached.
package ir.tapsell.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class PlaceholderAds {

    private static String appKey;
    private static int lastAdId;
    /**
     * Ad ids handed out and not yet shown.
     */
    private static final Set<String> availableAds = new HashSet<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Result {
        void loaded(String adId);

        void failed(String error);
    }

    private PlaceholderAds() {
    }

    static void initialize(String key) {
        appKey = key;
    }

    /**
     * Fails when Tapsell is not initialized or the zone id is empty; otherwise answers a new
     * placeholder ad id. The answer is posted to the main thread, as the real SDK answers there.
     */
    public static void request(final String zoneId, final Result result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.isEmpty()) {
                    result.failed("Tapsell is not initialized");
                } else if (zoneId == null || zoneId.isEmpty()) {
                    result.failed("zone id is empty");
                } else {
                    String adId;
                    synchronized (availableAds) {
                        adId = "placeholder-" + (++lastAdId);
                        availableAds.add(adId);
                    }
                    result.loaded(adId);
                }
            }
        });
    }

    /**
     * Takes the ad id out of the available set; false when it was never handed out or was used.
     */
    public static boolean consume(String adId) {
        synchronized (availableAds) {
            return availableAds.remove(adId);
        }
    }
}
