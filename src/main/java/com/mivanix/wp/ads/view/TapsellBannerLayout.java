/*
 * Wraps a Tapsell standard banner. Building it inflates layout_tapsell into itself and at once
 * loads an ad of the given type, for the zone id configured for the location section. Nothing else
 * is exposed, so the location and type given at construction are the only controls.
 */
package com.mivanix.wp.ads.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivanix.wp.R;
import com.mivanix.wp.ads.TapsellConfig;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

public class TapsellBannerLayout extends RelativeLayout {

    Context context;
    View inflatedView;


    public TapsellBannerLayout(Context context,int location, TapsellBannerType type) {
        super(context);
        this.context = context;
        loadBanner(location, type);
    }

    private void loadBanner(int location, TapsellBannerType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflatedView = inflater.inflate(R.layout.layout_tapsell, this, true);
        TapsellBannerView bannerViewEx = inflatedView.findViewById(R.id.banner);
        TapsellConfig tapsell = new TapsellConfig(context);
        String zoonId = tapsell.getZoneId(location);
        bannerViewEx.loadAd(context, zoonId, type);
    }



}
