/*
 * Shows a title-less dialog that offers two payment choices, VIP and single, and reports the
 * user's pick to a PaymentListener. The constructor keeps the activity, listener and JSON data and
 * loads the font from AppConfig. onCreate then inflates the layout, labels and styles both
 * buttons, and hides each one whose integer in the data is 0. A click calls the matching listener
 * method and then dismisses the dialog; touches outside the dialog do not close it.
 */
package com.valreria.register.Act;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.valreria.download.SaleMeta;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialog extends Dialog {

    public Activity activity;
    public PaymentListener listener;
    AppConfig helper;
    TextView titleView;
    Typeface typeface;
    TextView vipButton;
    TextView singleButton;
    JSONObject data;

    public PaymentDialog(Activity activity, PaymentListener listener, JSONObject data) {
        super(activity);
        this.activity = activity;
        this.helper = new AppConfig(activity);
        typeface = helper.getFontTypeface();
        this.listener=listener;
        this.data=data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android only accepts window feature requests before content is set, so this call has to
        // come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_msmeta);

        titleView = findViewById(R.id.dlg_msmeta_txt_title);
        titleView.setText(getContext().getResources().getString(R.string.str_dlg_mspayment_title));
        titleView.setTypeface(typeface);

        vipButton = findViewById(R.id.dlg_msmeta_txt_down);
        vipButton.setText(getContext().getResources().getString(R.string.str_dlg_mspayment_vip));
        // Passing four nulls removes any icons the layout puts on this text view, so only the
        // label and font remain.
        vipButton.setCompoundDrawables(null, null, null, null);
        vipButton.setTypeface(typeface);


        singleButton = findViewById(R.id.dlg_msmeta_txt_play);
        singleButton.setText(getContext().getResources().getString(R.string.str_dlg_mspayment_single));
        singleButton.setCompoundDrawables(null, null, null, null);
        singleButton.setTypeface(typeface);

        try {
            // Only an explicit 0 hides the button. A missing key or a value that is not an integer
            // throws JSONException, which is printed and swallowed, so the button stays visible.
            if(data.getInt(SaleMeta.singleKey)==0) {
                singleButton.setVisibility(View.GONE);
            }
        }
        catch (JSONException ex) {ex.printStackTrace();}
        try {
            if(data.getInt(SaleMeta.vipKey)==0) {
                vipButton.setVisibility(View.GONE);
            }
        }
        catch (JSONException ex) {ex.printStackTrace();}

        // The listener is called before dismiss, and it must be non-null or the click throws
        // NullPointerException.
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVipSelected();
                dismiss();
            }
        });

        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSingleSelected();
                dismiss();
            }
        });

        // Only touches outside the dialog are blocked from closing it; other dismissal paths are
        // left at the Dialog defaults.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * The dialog calls exactly one of these methods per button click, then closes.
     */
    public interface PaymentListener {

        void onVipSelected();

        void onSingleSelected();
    }

}
