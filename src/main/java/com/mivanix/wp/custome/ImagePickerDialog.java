package com.mivanix.wp.custome;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mivanix.wp.R;

/**
 * Asks where a picture should come from, the camera or the gallery, and tells the listener
 * after closing.
 */
public class ImagePickerDialog extends Dialog {
    /**
     * This is called without a null check by both buttons, so it must not be null.
     */
    private final ImageSourceListener listener;

    public ImagePickerDialog(Activity activity, ImageSourceListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; Android throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_image_picker);

        findViewById(R.id.dlg_image_picker_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the dialog is already closed when the
                // listener opens the camera or the gallery.
                dismiss();
                listener.onCamera();
            }
        });
        findViewById(R.id.dlg_image_picker_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onGallery();
            }
        });
    }

    public interface ImageSourceListener {
        void onCamera();

        void onGallery();
    }
}
