/*
 * Requests a Tapsell ad for a zone as soon as it is constructed and shows it as soon as one is
 * available. The request callback stores the ad id and zone id in fields and then calls showAd,
 * which reads them. Show events are received but not acted on, and request errors are only logged.
 */
package com.mivanix.wp.ads.view;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.mivanix.wp.api.WpApplication;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

public class TapsellInterstitial extends RelativeLayout {

    Context context;
    String adId;
    String zoneId;


    public TapsellInterstitial(Context context, String zoneId) {
        super(context);
        this.context = context;
        requestAd(zoneId);
    }

    /**
     * Public, so further requests can be made; each ad that becomes available is shown at once.
     */
    public void requestAd(final String zoneId) {
        Tapsell.requestAd(context, zoneId, new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(String ad) {
                adId = ad;
                // Saved here because showAd reads the zone id from this field, not from a
                // parameter.
                TapsellInterstitial.this.zoneId = zoneId;
                showAd();
            }

            @Override
            public void onError(String error) {
                Log.i(WpApplication.logTag, "onError: Tapsell" + error);
            }
        });

    }

    private void showAd() {
        Tapsell.showAd(context, zoneId, adId, new TapsellShowOptions(), new TapsellAdShowListener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onRewarded(boolean completed) {

            }

            @Override
            public void onError(String error) {

            }
        });

    }
}
