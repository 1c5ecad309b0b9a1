// Stand-in for the Tapsell Plus SDK's event tracker (not served by any registry). The real one
// reports to Tapsell's servers; this one only writes to logcat.
package ir.tapsell.plus;

import android.util.Log;

import ir.tapsell.plus.model.AdNetworkEnum;

public class Tracker {
    private static final String TAG = "TapsellPlusTracker";
    private static Tracker instance;

    public static synchronized Tracker getInstance() {
        if (instance == null)
            instance = new Tracker();
        return instance;
    }

    public void trackRequest(String adId, AdNetworkEnum network) {
        Log.d(TAG, "request " + network + " " + adId);
    }

    public void trackFilled(String adId, AdNetworkEnum network) {
        Log.d(TAG, "filled " + network + " " + adId);
    }

    public void trackError(String adId, AdNetworkEnum network, String error) {
        Log.d(TAG, "error " + network + " " + adId + ": " + error);
    }
}
