package com.mivanix.wp.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's own APK to external cache and shares it.
 */
public class ApkSharer {
    Context context;

    public ApkSharer(Context context) {
        this.context = context;
    }

    // method which will copy the apk file to the cache
    private File copyApkToCache()
    {
        // getting all of the info about the app
        ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
        // getting the source directory path, which is a reference to the apk file
        String srcPath = applicationInfo.sourceDir;
        // getting the real file using the reference which we just got (a simple file which leads to
        // the real file (apk)) - can think of it as a correct path to the apk
        File srcFile = new File(srcPath);
        // The copy is named after the app label, for example "MyApp.apk" in the external cache
        // directory.
        try
        {
            // the external cache directory
            File dirP = new File(context.getExternalCacheDir() + "");

            // if there wasn't a directory here, and the creation of it was unsuccessful, return null
            if (!dirP.isDirectory() && !dirP.mkdirs())
                return null;

            // otherwise, create a new file (empty one), which will become the copy of the apk
            File dstFile = new File(dirP.getPath() + "/" + context.getString(applicationInfo.labelRes) + ".apk");

            // if the copy file didn't exist, create it
            if (!dstFile.exists() && !dstFile.createNewFile())
                return dstFile;

            // streams for copying
            InputStream in = new FileInputStream(srcFile);
            OutputStream out = new FileOutputStream(dstFile);

            // Copies in 1 KB chunks; read returns -1 at the end of the file, which ends the loop.
            byte[] buff = new byte[1024];
            int len;

            // while there are still bytes in the original apk, write them to the copy apk
            while ((len = in.read(buff)) > 0)
            {
                out.write(buff, 0, len);
            }
            // The streams are closed only on success; an IOException skips these lines and null is
            // returned.
            in.close();
            out.close();
            // return the new apk
            return dstFile;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void share(){
        File apkFile = copyApkToCache();


        // A null file means the copy failed, so nothing is shared.
        if (apkFile != null)
        {
            // The context must be an Activity, or this cast throws.
            new FileSharer((Activity) context)
                    .shareFile(apkFile.getAbsolutePath());
        }
    }
}
