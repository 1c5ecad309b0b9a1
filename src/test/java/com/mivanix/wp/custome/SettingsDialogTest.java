package com.mivanix.wp.custome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.pref.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A plain Application: these views need no app start-up.
@Config(application = android.app.Application.class)
public class SettingsDialogTest {
    /**
     * Counts listener calls. JUnit builds a new instance for each test, so each test starts at
     * zero.
     */
    private int changes;

    private SettingsDialog open(Activity activity) {
        SettingsDialog dialog = new SettingsDialog(activity, new SettingsDialog.SettingsChangeListener() {
            @Override
            public void onSettingsChanged() {
                changes++;
            }
        });
        // The dialog is shown first so that findViewById reaches its views.
        dialog.show();
        return dialog;
    }

    @Test
    public void okStoresChosenSizeWhereThePostScreenReadsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsDialog dialog = open(activity);
        TextView value = (TextView) dialog.findViewById(R.id.dlg_text_size_value);
        // With nothing stored, the dialog opens at size 15.
        assertEquals("15", value.getText().toString());

        ((SeekBar) dialog.findViewById(R.id.dlg_text_size_seek)).setProgress(20 - SettingsDialog.MIN_TEXT_SIZE);
        // Progress counts from MIN_TEXT_SIZE, so a progress of 20 − MIN_TEXT_SIZE shows as size
        // 20.
        assertEquals("20", value.getText().toString());
        dialog.findViewById(R.id.dlg_text_size_ok).performClick();

        // ActViewPost.applyTextSize reads it this way.
        assertEquals(20, AppPrefs.getInt(activity.getApplicationContext(), "post_txt_size", 0));
        // OK calls the listener exactly once and closes the dialog.
        assertEquals(1, changes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void opensAtStoredSizeAndCancelKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The size is stored before opening, so the seek bar starts at 22 − MIN_TEXT_SIZE.
        AppPrefs.putInt(activity, "post_txt_size", 22);
        SettingsDialog dialog = open(activity);
        assertEquals(22 - SettingsDialog.MIN_TEXT_SIZE,
                ((SeekBar) dialog.findViewById(R.id.dlg_text_size_seek)).getProgress());

        ((SeekBar) dialog.findViewById(R.id.dlg_text_size_seek)).setProgress(0);
        // Cancel discards the moved seek bar: the stored 22 stays and the listener is not called.
        dialog.findViewById(R.id.dlg_text_size_cancel).performClick();

        assertEquals(22, AppPrefs.getInt(activity, "post_txt_size", 0));
        assertEquals(0, changes);
    }
}
