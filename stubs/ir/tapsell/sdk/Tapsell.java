// Stand-in for the Tapsell SDK (ir.tapsell.sdk.Tapsell), which no registry serves: only the members
// the app calls. No ad network is reached: a request answers a plain placeholder ad or a failure
// (see PlaceholderAds).
package ir.tapsell.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class Tapsell {

    public static void initialize(Application application, String appKey) {
        PlaceholderAds.initialize(appKey);
    }

    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options,
                                 final TapsellAdRequestListener listener) {
        PlaceholderAds.request(zoneId, new PlaceholderAds.Result() {
            @Override
            public void loaded(String adId) {
                listener.onAdAvailable(adId);
            }

            @Override
            public void failed(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Shows the placeholder interstitial as a plain dialog: onOpened when shown, onClosed when it is
     * dismissed. An unknown or already shown ad id, or a context that is not an Activity, gives
     * onError.
     */
    public static void showAd(Context context, String zoneId, String adId, TapsellShowOptions options,
                              final TapsellAdShowListener listener) {
        if (!(context instanceof Activity)) {
            listener.onError("an Activity is needed to show an ad");
            return;
        }
        if (!PlaceholderAds.consume(adId)) {
            listener.onError("ad is not available");
            return;
        }
        Dialog dialog = new Dialog(context);
        TextView text = new TextView(context);
        text.setText("Ad (placeholder)");
        text.setPadding(48, 48, 48, 48);
        dialog.setContentView(text);
        // This stub never calls onRewarded, whatever the zone. The real SDK calls it when a
        // rewarded ad ends.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onClosed();
            }
        });
        dialog.show();
        listener.onOpened();
    }
}
