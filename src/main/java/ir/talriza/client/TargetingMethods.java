/*
 * Collects the name of every installed package the package manager reports, using the context held
 * by SdkCore, and returns the names as a JSON array string.
 */
package ir.talriza.client;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class TargetingMethods {

    public static String getInstalledPackages() {
        PackageManager pm = SdkCore.getInstance().getContext().getPackageManager();
        Intent startupIntent = new Intent(Intent.ACTION_MAIN, null);
        startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flag 0 asks for no extra package details, and only packageName is read from each entry.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> installedPackages = new ArrayList<String>();
        for (PackageInfo packageInfo : packages) {
            installedPackages.add(packageInfo.packageName);
        }
        return JsonUtils.toJsonArray(installedPackages).toString();
    }
}
