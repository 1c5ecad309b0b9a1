package com.mivanix.wp.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Helper class to handle permission related problems in an easier fashion.
 */
public class PermissionHelper
{

    /**
     * Checks if the storage permission was granted.
     *
     * @param context Context of any kind.
     * @return true if permission is granted, false if not.
     */
    public boolean hasStoragePermission(Context context)
    {
        // Before Android M, permissions are granted at install time, so true is returned without
        // any check.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) :
                true;
    }


    /**
     * Requests the Storage permission.
     *
     * @param activity An activity instance to use for the dialog.
     * @param requestCode Result code to use for {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     */
    public void requestStoragePermission(Activity activity, int requestCode)
    {
        // The result arrives in the activity's onRequestPermissionsResult with the given
        // requestCode.
        androidx.core.app.ActivityCompat.requestPermissions(activity,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
