/*
 * Loads rewarded video ads for a zone through AdColony's interstitial request, first installing a
 * reward forwarder so that completed views reach this handler. Load outcomes go to the per-request
 * load listener. Open, close, reward and error events go to the adapter's shared callback, keyed
 * by the ad's zone id.
 */
package ir.tapsell.plus.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyZone;

import ir.tapsell.plus.SdkConfig;
import ir.tapsell.plus.SdkLogger;
import ir.tapsell.plus.adnetwork.AdColonyCallback;

public class AdColonyRewardedVideoHandler {

    private AdColonyCallback callback;

    AdColonyRewardedVideoHandler(AdColonyCallback callback) {
        this.callback = callback;
    }

    public void requestRewardedVideoAd(final Activity activity, final String zoneId, final AdColonyLoadListener listener) {
        SdkLogger.log(false, "AdColonyRewardedVideo", "request");

        // The reward listener is global to the AdColony SDK, so each request replaces it with one
        // that points at this handler.
        AdColony.setRewardListener(new AdColonyRewardForwarder(
                AdColonyRewardedVideoHandler.this));

        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        if (SdkConfig.getInstance().gdprRequired) {
            appOptions.setGDPRConsentString("0").setGDPRRequired(true);
        }

        // Same configuration as the interstitial handler, except that the zone is passed as a
        // one-element array.
        AdColony.configure(activity, appOptions, SdkConfig.getInstance().appConfig.adColonyId, new String[]{zoneId});

        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                SdkLogger.log(false, "AdColonyRewardedVideo", "onRewardedVideoAdClicked");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                SdkLogger.log(false, "AdColonyRewardedVideo", "onRewardedVideoAdClosed");
                // Takes the zone from the ad itself, unlike the interstitial handler, which uses
                // the requested zone.
                callback.onClosed(ad.getZoneID());

            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                super.onExpiring(ad);
                SdkLogger.log(false, "AdColonyRewardedVideo", "onRewardedVideoAdExpiring");
                // On expiry, the same listener requests the zone again. A fill then reaches the
                // load listener once more and replaces the stored ad.
                AdColony.requestInterstitial(ad.getZoneID(), this);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                SdkLogger.log(false, "AdColonyRewardedVideo", "onRewardedVideoAdOpened");
                callback.onOpened(ad.getZoneID());
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                SdkLogger.log(false, "AdColonyRewardedVideo", "onRewardedVideoAdRequestFilled");
                listener.onLoaded(new AdColonyAdWrapper(adColonyInterstitial, zoneId));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                SdkLogger.log(false, "AdColonyRewardedVideo", "onRewardedVideoAdRequestNotFilled");
                // This failure text differs from the interstitial handler's "RequestNotFilled".
                listener.onFailed("onRewardedVideoAdRequestNotFilled");
            }


        });

    }

    void onRewarded(AdColonyReward reward) {
        SdkLogger.log(false, "AdColonyRewardedVideo", "onRewarded");
        // Only successful rewards are forwarded. An unsuccessful reward produces no event at all.
        if (reward.success()) {
            callback.onRewarded(reward.getZoneID());
        }
    }


    public void show(AdColonyAdWrapper adWrapper) {
        SdkLogger.log(false, "AdColonyRewardedVideo", "show");
        // Unlike the interstitial handler, this check accepts a null wrapper. In that case the
        // error event carries a null zone.
        if (adWrapper != null && adWrapper.interstitial != null && !adWrapper.interstitial.isExpired()) {
            adWrapper.interstitial.show();
        } else {
            callback.onError(adWrapper == null ? null : adWrapper.zone, "The ad wasn't loaded yet.");
            SdkLogger.logError("AdColonyRewardedVideo", "The ad wasn't loaded yet.");

        }
    }
}
