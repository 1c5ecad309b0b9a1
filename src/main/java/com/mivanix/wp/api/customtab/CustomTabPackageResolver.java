package com.mivanix.wp.api.customtab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds the package of a browser that provides Custom Tabs, preferring the default browser.
 */
public class CustomTabPackageResolver {

    /**
     * Returns null when no installed browser supports Custom Tabs.
     */
    public static String getPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any http URL works here; it only finds which apps open web links.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // With no default browser set, this can resolve to the system chooser, whose package
        // matches no browser, so the first supporting browser wins.
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo == null || defaultInfo.activityInfo == null
                ? null : defaultInfo.activityInfo.packageName;

        String first = null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(viewIntent, 0);
        for (ResolveInfo info : browsers) {
            String packageName = info.activityInfo.packageName;
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(packageName);
            // Browsers that do not offer the Custom Tabs service are skipped.
            if (pm.resolveService(serviceIntent, 0) == null)
                continue;
            // The default browser returns at once. Otherwise the first supporting browser in query
            // order is used.
            if (packageName.equals(defaultPackage))
                return packageName;
            if (first == null)
                first = packageName;
        }
        return first;
    }
}
