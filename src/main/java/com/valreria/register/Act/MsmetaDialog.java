/*
 * A title-less dialog that lets the user either play or download a media item. The item's value
 * selects video wording or other wording for both choices. Each choice calls one listener method
 * and then dismisses the dialog, and touches outside do not close it.
 */
package com.valreria.register.Act;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.IconDrawable;
import com.valreria.download.MetaItem;

public class MsmetaDialog extends Dialog  {

    public Activity activity;

    TextView playText,downloadText,titleText;
    MetaItem downloadType;
    AppConfig appSettings;
    Typeface font;
    public MsmetaDialogListener listener;
    /**
     * The listener and the item must not be null, because onCreate reads the item's value and the
     * click handlers call the listener without checks.
     */
    public MsmetaDialog(Activity a,MsmetaDialogListener listener,MetaItem downloadType) {
        super(a);
        this.activity = a;
        appSettings=new AppConfig(a);
        font =appSettings.getFontTypeface();
        this.listener = listener;
        this.downloadType =downloadType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_msmeta);

        titleText=(TextView) findViewById(R.id.dlg_msmeta_txt_title);
        titleText.setTypeface(font);
        downloadText=(TextView) findViewById(R.id.dlg_msmeta_txt_down);
        downloadText.setTypeface(font);
        playText=(TextView) findViewById(R.id.dlg_msmeta_txt_play);
        playText.setTypeface(font);

        // Icons are added only above API 17, so older devices show the two choices as text only.
        // Each icon is tinted black and placed at the left of its text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {

            IconDrawable iconD = IconDrawable.with(activity);
            iconD.color("#000000");

            iconD.icon(R.drawable.ic_down);
            iconD.tint();
            downloadText.setCompoundDrawablesWithIntrinsicBounds(iconD.build(), null, null, null);
            // The builder is fetched again for the play icon and configured the same way, with its
            // own drawable.
            iconD = IconDrawable.with(activity);
            iconD.color("#000000");
            iconD.icon(R.drawable.ic_play_circle);
            iconD.tint();
            playText.setCompoundDrawablesWithIntrinsicBounds(iconD.build(), null, null, null);

        }

        // Only an exact TYPE_VIDEO match gets the video wording; every other value gets the other
        // strings.
        if ( downloadType.getValue().equals(MetaItem.TYPE_VIDEO)  ) {
            playText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_play_v));
            downloadText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_down_v));
        }else {
            playText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_play_m));
            downloadText.setText(getContext().getResources().getString(R.string.str_dlg_msmeta_down_m));
        }
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss, so it executes while the dialog is still
                // showing.
                listener.onDownload();
                MsmetaDialog.this.dismiss();
            }
        });
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onPlay();
                MsmetaDialog.this.dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }


    public interface MsmetaDialogListener {
        public void onPlay();
        public void onDownload();
    }

}
