// Stand-in for the Adad ad SDK's logger (not served by any registry): writes to logcat.
package ir.talriza.client;

import android.util.Log;

class ClientLogger {

    static void log(String message) {
        Log.d("Adad", message);
    }
}
