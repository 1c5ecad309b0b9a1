package com.mivanix.wp.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.mivanix.wp.R;

import java.io.File;

/**
 * Shares a file through the system's chooser. The file goes out as a content:// Uri of the app's
 * FileProvider (declared in the manifest, roots in xml/file_paths), with read permission granted.
 */
public class FileSharer {
    Activity activity;

    public FileSharer(Activity activity) {
        this.activity = activity;
    }

    /**
     * The FileProvider Uri of a file under external storage or the external cache directory.
     */
    static Uri getUri(Context context, File file) {
        // The authority must match the provider's in the manifest. A file outside the provider's
        // roots makes getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public void shareFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, new File(path)));
        // Without this grant the receiving app can't open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_file_chooser)));
    }

    // From the file's extension, e.g. "application/vnd.android.package-archive" for an apk; an
    // unknown extension gives "*/*".
    private static String getMimeType(String path) {
        String mimeType = null;
        int dot = path.lastIndexOf('.');
        if (dot >= 0)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return mimeType == null ? "*/*" : mimeType;
    }
}
