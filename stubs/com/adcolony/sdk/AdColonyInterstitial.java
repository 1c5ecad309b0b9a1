// Stand-in for the AdColony SDK's interstitial ad (not served by any registry). The placeholder ad
// shows once, as a plain dialog over the configured activity: onOpened when shown; on dismissal the
// reward listener (if one is set) gets a successful reward for the zone, then onClosed.
package com.adcolony.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    /**
     * True once the ad was shown.
     */
    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired || AdColony.activity == null)
            return false;
        expired = true;
        Dialog dialog = new Dialog(AdColony.activity);
        TextView text = new TextView(AdColony.activity);
        text.setText("Ad (placeholder)");
        text.setPadding(48, 48, 48, 48);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (AdColony.rewardListener != null)
                    AdColony.rewardListener.onReward(new AdColonyReward(zoneId, true));
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        dialog.show();
        listener.onOpened(this);
        return true;
    }
}
