// Stand-in for the Tapsell SDK's ad show listener (not served by any registry).
package ir.tapsell.sdk;

public interface TapsellAdShowListener {

    void onOpened();

    void onClosed();

    void onRewarded(boolean completed);

    void onError(String error);
}
