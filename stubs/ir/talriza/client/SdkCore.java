// Stand-in for the Adad ad SDK's core (not served by any registry): keeps the context it was
// initialized with; ads are answered only once it holds one.
package ir.talriza.client;

import android.app.Activity;
import android.content.Context;

class SdkCore {
    private static SdkCore instance;
    private Context context;
    private Activity activity;

    static synchronized SdkCore getInstance() {
        if (instance == null)
            instance = new SdkCore();
        return instance;
    }

    /**
     * Throws NullPointerException for a null context, as the real SDK does.
     */
    void initialize(Context context) {
        this.context = context.getApplicationContext();
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    Context getContext() {
        return context;
    }

    /**
     * The activity the SDK was initialized from, or null.
     */
    Activity getActivity() {
        return activity;
    }
}
