/*
 * A frame that shows one Tapsell native banner for a configured placement. The constructor
 * inflates layout_native_banner and builds a view manager tied to its adContainer. loadAd must
 * then be called to request an ad for the zone id of this view's position. On success the callback
 * stores the response and binds it into that container; a failure is only logged, leaving the
 * container empty.
 */
package com.mivanix.wp.ads.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mivanix.wp.R;
import com.mivanix.wp.ads.TapsellConfig;

import ir.tapsell.sdk.AdRequestCallback;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerViewManager;

public class NativeBannerView extends FrameLayout {

    Context context;
    private String adData[] = null;
    FrameLayout adContainer;
    TapsellNativeBannerViewManager bannerManager;
    /**
     * Section number handed to TapsellConfig to look up the zone id; 1 to 5 select a placement.
     */
    private int position;

    public NativeBannerView(Context context, int position) {
        super(context);
        this.context = context;
        this.position = position;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.layout_native_banner, this, true);
        adContainer = inflatedView.findViewById(R.id.adContainer);
        bannerManager = new TapsellNativeBannerManager.Builder()
                .setParentView(adContainer)
                .setContentViewTemplate(R.layout.tapsell_content_banner_ad_template)
                .inflateTemplate(context);
    }

    private void bindAd() {
        // A no-op until a response has arrived, so calling it before loadAd succeeds binds
        // nothing.
        if (adData == null) return;
        TapsellConfig tapsell = new TapsellConfig(context);
        String zoonId = tapsell.getZoneId(position);
        // Only the first response entry is bound, and the zone id is looked up again from the
        // settings.
        TapsellNativeBannerManager.bindAd(context, bannerManager, zoonId, adData[0]);
    }

    public void loadAd() {
        TapsellConfig tapsell = new TapsellConfig(context);
        String zoonId = tapsell.getZoneId(position);
        TapsellNativeBannerManager.getAd(context, zoonId, new AdRequestCallback() {
            @Override
            public void onResponse(String[] responses) {
                Log.d("NativeBannerActivity", "onResponse");
                adData = responses;
                bindAd();
            }

            @Override
            public void onFailed(String error) {
                Log.d("NativeBannerActivity", "onFailed" + error);
            }
        });

    }

}
