package com.mivanix.wp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Only Wi-Fi and mobile connections count. Any other transport is reported as no network.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo info_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // a device may lack a wifi or mobile radio, in which case the info is null
        if ((info_wifi == null || !info_wifi.isConnected())
                && (info_mobile == null || !info_mobile.isConnected()))
            return false;
        else
            return true;
    }
}
