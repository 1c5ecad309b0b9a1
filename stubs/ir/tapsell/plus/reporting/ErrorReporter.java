// Stand-in for the Tapsell Plus SDK's error reporter (not served by any registry). The real one
// sends the error to Tapsell's servers; this one only writes to logcat.
package ir.tapsell.plus.reporting;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {

    public static void report(Context context, String error, String type) {
        Log.e("TapsellPlusReport", type + ": " + error);
    }
}
