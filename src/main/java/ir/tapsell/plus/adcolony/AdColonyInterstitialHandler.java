/*
 * Configures AdColony for one zone and requests an interstitial from it. A fill or non-fill goes
 * to a load listener, and later open, close and show errors go to the adapter's shared callback by
 * zone id.
 */
package ir.tapsell.plus.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import ir.tapsell.plus.SdkConfig;
import ir.tapsell.plus.SdkLogger;
import ir.tapsell.plus.adnetwork.AdColonyCallback;

public class AdColonyInterstitialHandler {

    /**
     * Shared with the rewarded handler through the adapter, and receives events keyed by zone.
     */
    private AdColonyCallback callback;

    AdColonyInterstitialHandler(AdColonyCallback callback) {
        this.callback = callback;
    }

    void requestInterstitialAd(Activity activity, final String zoneId, final AdColonyLoadListener listener) {
        SdkLogger.log(false, "AdColonyInterstitial", "requestInterstitialAd");

        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        // When SdkConfig requires GDPR, the fixed consent string shown here is set together with
        // the required flag.
        if (SdkConfig.getInstance().gdprRequired) {
            appOptions.setGDPRConsentString("0").setGDPRRequired(true);
        }
        // Configure runs on every request, with the app id from SdkConfig and only this zone.
        AdColony.configure(activity, appOptions, SdkConfig.getInstance().appConfig.adColonyId, zoneId);

        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                SdkLogger.log(false, "AdColonyInterstitial", "onInterstitialAdClicked");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                super.onExpiring(ad);
                SdkLogger.log(false, "AdColonyInterstitial", "onInterstitialAdExpiring");
                // On expiry, the same listener is reused for a new request to the zone. A fresh
                // fill then calls listener.onLoaded again, which replaces the stored wrapper and
                // fires the load callback once more.
                AdColony.requestInterstitial(ad.getZoneID(), this);
            }


            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                SdkLogger.log(false, "AdColonyInterstitial", "onInterstitialAdRequestFilled");
                listener.onLoaded(new AdColonyAdWrapper(adColonyInterstitial, zoneId));
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                SdkLogger.log(false, "AdColonyInterstitial", "onInterstitialAdClosed");
                // Uses the zone id captured from the request rather than the ad's own zone.
                callback.onClosed(zoneId);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                SdkLogger.log(false, "AdColonyInterstitial", "onInterstitialAdOpened");
                callback.onOpened(zoneId);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                SdkLogger.log(false, "AdColonyInterstitial", "onInterstitialAdRequestNotFilled");
                // A load failure goes to the load listener, not to the shared callback.
                listener.onFailed("RequestNotFilled");
            }
        });

    }


    public void show(AdColonyAdWrapper adWrapper) {
        SdkLogger.log(false, "AdColonyInterstitial", "show");
        // A missing or expired interstitial becomes an error event for the wrapper's zone instead
        // of a show.
        if (adWrapper.interstitial == null || adWrapper.interstitial.isExpired()) {
            SdkLogger.logError("AdColonyInterstitial", "The ad wasn't loaded yet.");
            callback.onError(adWrapper.zone, "The ad wasn't loaded yet.");
        } else {
            adWrapper.interstitial.show();
        }

    }
}
