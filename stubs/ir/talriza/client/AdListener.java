// Stand-in for the Adad ad SDK's banner listener (not served by any registry).
package ir.talriza.client;

import org.json.JSONObject;

public interface AdListener {

    void onAdLoaded();

    void onAdFailedToLoad();

    void onMessageReceive(JSONObject message);

    void onRemoveAdsRequested();
}
