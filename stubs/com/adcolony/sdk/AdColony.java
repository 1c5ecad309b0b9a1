// Stand-in for the AdColony SDK (com.adcolony.sdk.AdColony), which no registry serves: only the
// members the Tapsell Plus adapter calls. No ad network is reached: a request answers a placeholder
// ad through the listener, or a failure when AdColony was not configured for the zone.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> configuredZones = new HashSet<>();
    static Activity activity;
    static AdColonyRewardListener rewardListener;

    /**
     * Fails (false) on an empty app id; otherwise the zones can be requested from then on.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (activity == null || appId == null || appId.isEmpty())
            return false;
        AdColony.activity = activity;
        configuredZones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /**
     * Answers on the main thread: onRequestFilled with a placeholder ad for a configured zone,
     * onRequestNotFilled otherwise. Returns false when the request was not sent at all.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (listener == null)
            return false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (zoneId != null && configuredZones.contains(zoneId))
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                else
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }
}
