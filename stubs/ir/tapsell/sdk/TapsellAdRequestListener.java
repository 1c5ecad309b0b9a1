// Stand-in for the Tapsell SDK's ad request listener (not served by any registry).
package ir.tapsell.sdk;

public interface TapsellAdRequestListener {

    void onAdAvailable(String adId);

    void onError(String error);
}
