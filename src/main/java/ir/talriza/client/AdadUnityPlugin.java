/*
 * A lazily created singleton subclass of AdadPlugin that adds an initializer. The initializer
 * starts the SDK core with an activity and logs a NullPointerException instead of throwing it.
 */
package ir.talriza.client;

import android.app.Activity;
import android.util.Log;

public class AdadUnityPlugin extends AdadPlugin {

    public static AdadUnityPlugin instance;

    public static AdadUnityPlugin getInstance() {

        if (instance == null)
            instance = new AdadUnityPlugin();
        return instance;
    }

    public void initializeAdad(final Activity activity) {
        try {
            SdkCore.getInstance().initialize(activity);
        } catch (NullPointerException e) {
            Log.e("Adad", "Exception in initialize Adad: " + e);
        }
    }

}
