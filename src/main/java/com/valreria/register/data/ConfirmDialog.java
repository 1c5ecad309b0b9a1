/*
 * A confirmation dialog that shows the dlg_alert layout in the app's configured font and reports
 * which of its two buttons was tapped to a ConfirmListener. The constructor captures the listener
 * and typeface, onCreate inflates the views and applies that typeface, and only then are the click
 * handlers attached. Each button calls the listener first and then dismisses the dialog, and a
 * touch outside the dialog does not close it.
 */
package com.valreria.register.data;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;

public class ConfirmDialog extends Dialog {

    public Activity activity;
    TextView titleView, okButton, cancelButton;
    AppConfig appSettings;
    Typeface typeface;
    private ConfirmListener listener;

    public ConfirmDialog(Activity activity, ConfirmListener listener, String title, String ok, String cancel) {
        super(activity);
        // The typeface is read once here and applied to all three text views in onCreate.
        this.appSettings = new AppConfig(activity);
        this.activity = activity;
        typeface = appSettings.getFontTypeface();
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_alert);

        titleView = (TextView) findViewById(R.id.dlg_title);
        titleView.setTypeface(typeface);
        okButton = (TextView) findViewById(R.id.dlg_ok);
        okButton.setTypeface(typeface);
        cancelButton = (TextView) findViewById(R.id.dlg_cancle);
        cancelButton.setTypeface(typeface);

        // Must run after the findViewById calls, because the handlers are attached to okButton and
        // cancelButton.
        bindClickListeners();
        // Taps outside the dialog are ignored, so the user has to choose one of the buttons.
        setCanceledOnTouchOutside(false);
    }

    void bindClickListeners(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still use the dialog's state.
                listener.onConfirm();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    /**
     * Receives exactly one of the two callbacks for each button tap.
     */
    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }
}
