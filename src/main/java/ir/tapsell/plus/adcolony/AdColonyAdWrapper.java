package ir.tapsell.plus.adcolony;

import com.adcolony.sdk.AdColonyInterstitial;

/**
 * Pairs an AdColony ad with its zone. Both constructors set available to true, which makes
 * AdColonyAdapter skip new requests for that zone until the ad expires.
 */
public class AdColonyAdWrapper {
    public AdColonyInterstitial interstitial;
    public boolean available;
    public String zone;

    public AdColonyAdWrapper() {
        available = true;
    }

    public AdColonyAdWrapper(AdColonyInterstitial interstitial, String zone) {
        this.interstitial = interstitial;
        available = true;
        this.zone = zone;
    }
}
