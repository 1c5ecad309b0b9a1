package com.mivanix.wp.custome;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.pref.AppPrefs;

/**
 * Post reading settings: the text size. OK stores it under "post_txt_size" in AppPrefs, where
 * the post screen reads it back, and then tells the listener.
 */
public class SettingsDialog extends Dialog {
    static final String TEXT_SIZE_KEY = "post_txt_size";
    /** The post screen's size while nothing is stored (it stores nothing below 1). */
    static final int DEFAULT_TEXT_SIZE = 15;
    static final int MIN_TEXT_SIZE = 10;
    static final int MAX_TEXT_SIZE = 30;

    private final Activity activity;
    private final SettingsChangeListener listener;
    private SeekBar sizeSeek;
    private TextView valueText;
    private TextView previewText;

    public SettingsDialog(Activity activity, SettingsChangeListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_text_size);

        valueText = (TextView) findViewById(R.id.dlg_text_size_value);
        previewText = (TextView) findViewById(R.id.dlg_text_size_preview);
        sizeSeek = (SeekBar) findViewById(R.id.dlg_text_size_seek);
        // SeekBar counts from 0, so progress is the size above MIN_TEXT_SIZE.
        sizeSeek.setMax(MAX_TEXT_SIZE - MIN_TEXT_SIZE);
        // Clamping keeps the thumb on the bar: a stored 40 shows as 30, and a stored 5 shows as
        // 10.
        int current = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, getStoredTextSize()));
        // For example, size 15 becomes progress 5.
        sizeSeek.setProgress(current - MIN_TEXT_SIZE);
        // setProgress ran before the listener was set, so the first size is shown by hand.
        showSize(current);
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0-20 maps to sizes 10-30 sp.
                showSize(MIN_TEXT_SIZE + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.dlg_text_size_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK stores the size. Cancel just closes, leaving the stored size unchanged
                // and the listener untold.
                saveTextSize(MIN_TEXT_SIZE + sizeSeek.getProgress());
                dismiss();
            }
        });
        findViewById(R.id.dlg_text_size_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int getStoredTextSize() {
        // 0 stands for nothing stored, and any value up to 0 gives DEFAULT_TEXT_SIZE.
        int stored = AppPrefs.getInt(activity, TEXT_SIZE_KEY, 0);
        return stored > 0 ? stored : DEFAULT_TEXT_SIZE;
    }

    private void showSize(int size) {
        valueText.setText(String.valueOf(size));
        // SP units make the preview follow the user's font scale, as post text in sp does.
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    private void saveTextSize(int size) {
        AppPrefs.putInt(activity, TEXT_SIZE_KEY, size);
        // The listener may be null; the size is stored anyway.
        if (listener != null) {
            listener.onSettingsChanged();
        }
    }

    public interface SettingsChangeListener {
        void onSettingsChanged();
    }
}
