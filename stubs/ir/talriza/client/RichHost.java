// Stand-in for the Adad ad SDK's rich ad host (not served by any registry).
package ir.talriza.client;

import android.app.Activity;

class RichHost {

    /**
     * The activity Adad was initialized from, or null.
     */
    static Activity getActivity() {
        return SdkCore.getInstance().getActivity();
    }

    /**
     * The placeholder rich entity needs no start-up: the ad is shown at once.
     */
    static void startRich(String json, Rich rich) {
        rich.showRichAd();
    }
}
