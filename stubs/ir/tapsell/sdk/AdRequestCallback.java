// Stand-in for the Tapsell SDK's native ad request callback (not served by any registry).
package ir.tapsell.sdk;

public interface AdRequestCallback {

    void onResponse(String[] adIds);

    void onFailed(String error);
}
