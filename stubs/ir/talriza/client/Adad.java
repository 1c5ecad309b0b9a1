// Stand-in for the Adad ad SDK's entry point (ir.talriza.client.Adad), which no registry serves:
// only the members called. No ad network is reached: once initialized, a prepare answers a
// placeholder ad (onAdLoaded), before that a failure (onAdFailedToLoad). A prepared interstitial or
// video shows as a plain dialog over the activity; dismissing it closes (or finishes) the ad.
package ir.talriza.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Adad {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean bannersEnabled = true;
    private static final List<AdView> banners = new ArrayList<>();
    private static InterstitialAdListener readyInterstitial;
    private static VideoAdListener videoListener;
    private static boolean videoReady;

    public static void initialize(Context context) {
        SdkCore.getInstance().initialize(context);
    }

    static boolean isInitialized() {
        return SdkCore.getInstance().getContext() != null;
    }

    static boolean areBannersEnabled() {
        return bannersEnabled;
    }

    static void bannerAttached(AdView banner) {
        banners.add(banner);
    }

    static void bannerDetached(AdView banner) {
        banners.remove(banner);
    }

    /**
     * Hides the banners on screen; banners attached later fail to load until enabled again.
     */
    public static void disableBannerAds() {
        bannersEnabled = false;
        for (AdView banner : banners)
            banner.setVisibility(View.GONE);
    }

    public static void enableBannerAds() {
        bannersEnabled = true;
        for (AdView banner : banners)
            banner.setVisibility(View.VISIBLE);
    }

    public static void prepareInterstitialAd(final InterstitialAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInitialized()) {
                    readyInterstitial = listener;
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad();
                }
            }
        });
    }

    /**
     * Shows the prepared interstitial once; without one, or without an Activity, nothing is shown.
     */
    public static void showInterstitialAd(Context context) {
        final InterstitialAdListener listener = readyInterstitial;
        if (listener == null || !(context instanceof Activity)) {
            ClientLogger.log("No interstitial ad to show");
            return;
        }
        readyInterstitial = null;
        showPlaceholder((Activity) context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onInterstitialClosed();
            }
        });
        listener.onInterstitialAdDisplayed();
    }

    public static void prepareVideoAd(final VideoAdListener listener) {
        videoListener = listener;
        videoReady = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isInitialized()) {
                    videoReady = true;
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad();
                }
            }
        });
    }

    /**
     * Plays the prepared video once (a placeholder dialog; dismissing it finishes the video). A show
     * without a ready video reports onVideoAdInvalidated.
     */
    public static void showVideoAd(Activity activity) {
        final VideoAdListener listener = videoListener;
        if (listener == null)
            return;
        if (!videoReady || activity == null) {
            listener.onVideoAdInvalidated();
            return;
        }
        videoReady = false;
        showPlaceholder(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onVideoAdFinishedPlaying();
            }
        });
        listener.onVideoAdOpened();
    }

    private static void showPlaceholder(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        Dialog dialog = new Dialog(activity);
        TextView text = new TextView(activity);
        text.setText("Ad (placeholder)");
        text.setPadding(48, 48, 48, 48);
        dialog.setContentView(text);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
