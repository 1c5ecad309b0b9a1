/*
 * A process-wide adapter that loads and shows AdColony interstitial and rewarded-video ads per
 * zone. requestAd first checks that the SDK class is present, then routes by ad type to one of two
 * lazily built handlers, and a filled request is stored in loadedAds under its zone. showAd
 * records the caller's listener under the zone, hands the stored ad to the matching handler and
 * removes it from loadedAds. Both handlers report open, close, reward and error events through one
 * shared callback, which looks up the zone's listener in showListeners.
 */
package ir.tapsell.plus.adcolony;

import android.app.Activity;

import ir.tapsell.plus.AdRequest;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.AdShowRequest;
import ir.tapsell.plus.ClassChecker;
import ir.tapsell.plus.SdkLogger;
import ir.tapsell.plus.Tracker;
import ir.tapsell.plus.adnetwork.AdColonyCallback;
import ir.tapsell.plus.adnetwork.AdLoadCallback;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.reporting.ErrorReporter;

import java.util.HashMap;

public class AdColonyAdapter {

    /**
     * Created once under the class lock in createInstance. getInstance checks for null first so it
     * skips locking once the instance exists.
     */
    private static AdColonyAdapter instance;

    private AdColonyRewardedVideoHandler rewardedVideoHandler;
    private AdColonyInterstitialHandler interstitialHandler;

    /**
     * A single callback given to both handlers, so every AdColony event is resolved by zone id
     * alone, whichever ad type raised it.
     */
    private AdColonyCallback callbackListener = new AdColonyCallback() {
        @Override
        public void onClosed(String zone) {
            notifyClosed(zone);
        }

        @Override
        public void onOpened(String zone) {
            notifyOpened(zone);
        }

        @Override
        public void onRewarded(String zone) {
            notifyRewarded(zone);
        }

        @Override
        public void onError(String zone, String error) {
            notifyError(zone, error);
        }
    };
    /**
     * Holds one stored ad per zone. A later fill for the same zone replaces the earlier entry, and
     * showing the ad removes it.
     */
    private HashMap<String, AdColonyAdWrapper> loadedAds = new HashMap<>();
    /**
     * Holds the last listener registered for each zone by showAd. Entries stay after the ad
     * closes, so later events for a zone reach the most recent listener.
     */
    private HashMap<String, AdShowListener> showListeners = new HashMap<>();


    private AdColonyAdapter() {
    }

    /**
     * Synchronized so that two threads which both saw a null instance still create only one
     * adapter.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new AdColonyAdapter();
        }
    }

    public static AdColonyAdapter getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /**
     * Created on first use with the shared callbackListener and reused for every later rewarded
     * request.
     */
    private AdColonyRewardedVideoHandler getRewardedVideoHandler() {
        if (rewardedVideoHandler == null) {
            rewardedVideoHandler = new AdColonyRewardedVideoHandler(callbackListener);
        }
        return rewardedVideoHandler;
    }

    private AdColonyInterstitialHandler getInterstitialHandler() {
        if (interstitialHandler == null) {
            interstitialHandler = new AdColonyInterstitialHandler(callbackListener);
        }
        return interstitialHandler;
    }


    public void requestAd(Activity activity, final AdRequest adRequest, final String zoneId, final AdLoadCallback callback) {
        // If the AdColony SDK is not on the classpath, the failure is logged, tracked against the
        // ad id and sent to the callback, and no request is made.
        if (!ClassChecker.classExists("com.adcolony.sdk.AdColony")) {
            SdkLogger.logError("AdColonyImp", "adcolony imp error");
            Tracker.getInstance().trackError(adRequest.adId, AdNetworkEnum.AD_COLONY, "adcolony imp error");
            callback.onFailed("adcolony imp error");
            return;
        }

        SdkLogger.log(false, "AdColonyImp", "requestAd");
        // Ad types other than REWARDED_VIDEO and INTERSTITIAL match no case, so the callback is
        // never invoked for them.
        switch (adRequest.adType) {
            case REWARDED_VIDEO:
                requestRewardedVideo(activity, adRequest.adId, zoneId, callback);
                break;
            case INTERSTITIAL:
                requestInterstitial(activity, adRequest.adId, zoneId, callback);
                break;
        }
    }

    private void requestInterstitial(Activity activity, final String adId, final String zoneId, final AdLoadCallback callback) {
        SdkLogger.log(false, "AdColonyImp", "requestInterstitial");
        // A zone that still holds a usable ad is reported as loaded at once, with no new network
        // request and no request tracking.
        if (!canRequest(zoneId)) {
            callback.onLoaded(AdNetworkEnum.AD_COLONY);
            return;
        }
        Tracker.getInstance().trackRequest(adId, AdNetworkEnum.AD_COLONY);

        // A fill stores the wrapper and reports loaded. A failure is tracked with its error text
        // and passed on unchanged.
        getInterstitialHandler().requestInterstitialAd(activity, zoneId, new AdColonyLoadListener() {
            @Override
            public void onLoaded(AdColonyAdWrapper adWrapper) {
                Tracker.getInstance().trackFilled(adId, AdNetworkEnum.AD_COLONY);
                storeResponse(zoneId, adWrapper, callback);
            }

            @Override
            public void onFailed(String error) {
                Tracker.getInstance().trackError(adId, AdNetworkEnum.AD_COLONY, error);
                callback.onFailed(error);
            }
        });
    }

    /**
     * True when the zone has no stored ad, or the stored ad is marked unavailable or has expired.
     */
    private boolean canRequest(String zoneId) {
        AdColonyAdWrapper adWrapper = loadedAds.get(zoneId);
        // Example: a zone holding an available, unexpired ad returns false. Once that ad expires,
        // isExpired makes the result true and a new request goes out.
        return adWrapper == null || !adWrapper.available || adWrapper.interstitial.isExpired();
    }

    private void storeResponse(String zoneId, AdColonyAdWrapper response, AdLoadCallback callback) {
        SdkLogger.log(false, "AdColonyImp", "requestResponse " + zoneId);
        // The store must happen before onLoaded so that a show call made from inside the callback
        // finds the ad.
        loadedAds.put(zoneId, response);
        callback.onLoaded(AdNetworkEnum.AD_COLONY);
    }

    private void requestRewardedVideo(Activity activity, final String adId, final String zoneId, final AdLoadCallback callback) {
        SdkLogger.log(false, "AdColonyImp", "requestRewardedVideo");
        if (!canRequest(zoneId)) {
            callback.onLoaded(AdNetworkEnum.AD_COLONY);
            return;
        }
        Tracker.getInstance().trackRequest(adId, AdNetworkEnum.AD_COLONY);

        // Same flow as interstitials, except that the rewarded handler also installs the reward
        // listener.
        getRewardedVideoHandler().requestRewardedVideoAd(activity, zoneId, new AdColonyLoadListener() {
            @Override
            public void onLoaded(AdColonyAdWrapper adWrapper) {
                Tracker.getInstance().trackFilled(adId, AdNetworkEnum.AD_COLONY);
                storeResponse(zoneId, adWrapper, callback);
            }

            @Override
            public void onFailed(String error) {
                Tracker.getInstance().trackError(adId, AdNetworkEnum.AD_COLONY, error);
                callback.onFailed(error);
            }
        });
    }

    public void showAd(Activity activity, AdShowRequest showRequest, String zoneId, AdTypeEnum adType) {
        // As in requestAd, a missing SDK ends the call. Here the failure is reported through the
        // show listener, if one was given.
        if (!ClassChecker.classExists("com.adcolony.sdk.AdColony")) {
            SdkLogger.logError("AdColonyImp", "adcolony imp error");
            ErrorReporter.report(activity, "adcolony imp error", "PLUS_SHOW_ERROR");
            if (showRequest.listener != null) {
                showRequest.listener.onError("adcolony imp error");
            }
            return;
        }
        // Registered before dispatch so that open, close, reward and error events raised during
        // the show find this listener.
        showListeners.put(zoneId, showRequest.listener);
        SdkLogger.log(false, "AdColonyImp", "showAd");
        switch (adType) {
            case REWARDED_VIDEO:
                showRewardedVideo(zoneId, showRequest);
                break;
            case INTERSTITIAL:
                showInterstitial(zoneId, showRequest);
                break;
        }
    }

    private void showInterstitial(String zoneId, AdShowRequest showRequest) {
        SdkLogger.log(false, "AdColonyImp", "showInterstitial");
        // The entry is removed right after show, so each stored ad is shown at most once and the
        // next requestAd for the zone loads a fresh one.
        AdColonyAdWrapper adWrapper = loadedAds.get(zoneId);
        if (adWrapper != null) {
            getInterstitialHandler().show(adWrapper);
            loadedAds.remove(zoneId);
        } else {
            // If the zone has no stored ad, "Ad is not ready" is reported without calling the
            // handler.
            deliverError(showRequest, "Ad is not ready");
        }
    }

    private void showRewardedVideo(String zoneId, AdShowRequest showRequest) {
        SdkLogger.log(false, "AdColonyImp", "showRewardedVideo");
        // Same as showInterstitial: the stored ad is shown once and then dropped, and a missing
        // entry becomes an error.
        AdColonyAdWrapper adWrapper = loadedAds.get(zoneId);
        if (adWrapper != null) {
            getRewardedVideoHandler().show(adWrapper);
            loadedAds.remove(zoneId);
        } else {
            deliverError(showRequest, "Ad is not ready");
        }
    }


    private void notifyClosed(String zone) {
        AdShowListener showListener = showListeners.get(zone);
        if (showListener != null) {
            showListener.onClosed();
        }
    }

    /**
     * Every error is reported, even when no listener is registered for the zone.
     */
    private void notifyError(String zone, String error) {
        AdShowListener showListener = showListeners.get(zone);
        ErrorReporter.report(null, error, "PLUS_SHOW_ERROR");

        if (showListener != null) {
            showListener.onError(error);
        }
    }

    private void notifyOpened(String zone) {
        AdShowListener showListener = showListeners.get(zone);
        if (showListener != null) {
            showListener.onOpened();
        }
    }

    private void notifyRewarded(String zone) {
        AdShowListener showListener = showListeners.get(zone);
        if (showListener != null) {
            showListener.onRewarded();
        }
    }

    /**
     * Clears the request's listener after use, so repeated deliveries to the same request send the
     * error only once.
     */
    private void deliverError(AdShowRequest showRequest, String error) {
        SdkLogger.log(false, "AdColonyImp", "deliver error");
        ErrorReporter.report(null, error, "PLUS_SHOW_ERROR");
        if (showRequest.listener != null) {
            showRequest.listener.onError(error);
            showRequest.listener = null;
        }
    }
}
