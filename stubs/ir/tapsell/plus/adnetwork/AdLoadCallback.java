// Stand-in for the Tapsell Plus SDK's load callback (not served by any registry).
package ir.tapsell.plus.adnetwork;

import ir.tapsell.plus.model.AdNetworkEnum;

public interface AdLoadCallback {

    void onLoaded(AdNetworkEnum network);

    void onFailed(String error);
}
