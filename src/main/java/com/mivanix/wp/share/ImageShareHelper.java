package com.mivanix.wp.share;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.wp.R;

import java.io.File;

/**
 * Opens a saved image in a viewer, or shares it, through the system's chooser. The image goes out
 * as a FileProvider Uri (see FileSharer), with read permission granted.
 */
public class ImageShareHelper {
    Activity activity;

    public ImageShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void openImage(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set together because setData alone clears the type and setType alone
        // clears the data.
        intent.setDataAndType(FileSharer.getUri(activity, new File(path)), "image/*");
        // The grant lets the chosen viewer read the Uri. The file must lie under the provider's
        // roots or getUri throws.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_image_chooser)));
    }

    public void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileSharer.getUri(activity, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_image_chooser)));
    }
}
