/*
 * Opens a link in a Custom Tab bound to the browser package that CustomTabPackageResolver finds,
 * or hands the link to a fallback listener when no package is found.
 */
package com.mivanix.wp.api.customtab;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabHelper {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent,
                                     Uri uri, FallbackListener fallbackListener) {
        String packageName = CustomTabPackageResolver.getPackageName(activity);
        // If no package is found and the listener is null, the call does nothing and the link is
        // not opened.
        if (packageName == null) {
            if (fallbackListener != null) {
                fallbackListener.onFallback(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface FallbackListener {
        void onFallback(Activity context, Uri uri);
    }
}
