// Stand-in for the Pushe push-notification SDK (co.ronash.pushe.Pushe), which no Maven registry
// serves. Only the member the app calls is here; the push service itself is not rebuilt.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    private Pushe() {
    }

    /**
     * The real SDK registers the device with the Pushe servers and, when showDialog is true, asks
     * the user to install Google Play services if missing. No app code receives anything through
     * Pushe (notifications reach the app through the OneSignal stand-in), so here it does nothing.
     */
    public static void initialize(Context context, boolean showDialog) {
    }
}
