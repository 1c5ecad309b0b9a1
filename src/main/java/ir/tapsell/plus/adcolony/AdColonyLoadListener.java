/*
 * The pair of callbacks a handler uses to report one load outcome to the adapter.
 */
package ir.tapsell.plus.adcolony;

public interface AdColonyLoadListener {

    void onLoaded(AdColonyAdWrapper adWrapper);

    void onFailed(String error);
}
