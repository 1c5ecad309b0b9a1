// Stand-in for the Tapsell Plus SDK's logger (not served by any registry): writes to logcat.
package ir.tapsell.plus;

import android.util.Log;

public class SdkLogger {

    public static void log(boolean important, String tag, String message) {
        if (important)
            Log.i(tag, message);
        else
            Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
