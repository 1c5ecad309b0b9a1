// Stand-in for the Tapsell Plus SDK's show listener (not served by any registry).
package ir.tapsell.plus;

public interface AdShowListener {

    void onOpened();

    void onClosed();

    void onRewarded();

    void onError(String error);
}
