/*
 * Names a "video-cache" folder inside the app's external cache directory; it only builds the File
 * and does not create the folder on disk.
 */
package com.valreria.player;

import android.content.Context;

import java.io.File;

public class VideoCacheDirs {

    public static File getVideoCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "video-cache");
    }
}
