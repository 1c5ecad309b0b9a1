// Stand-in for the Tapsell Plus SDK's AdColony show callback (not served by any registry): show
// events by zone id.
package ir.tapsell.plus.adnetwork;

public interface AdColonyCallback {

    void onClosed(String zone);

    void onOpened(String zone);

    void onRewarded(String zone);

    void onError(String zone, String error);
}
