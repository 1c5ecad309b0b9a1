package com.valreria.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.receiver.SmsReceiver;
import com.valreria.register.http.RegisterRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SMS step of registering when the site's SMS setting is on: asks the site to text a code to
 * the mobile number (POST /valreria/register_sms, in={"mobile"}), which answers
 * {"result":{"status":true,"code":"...","msg":"..."}}, or status false with the reason in msg.
 * The code typed in, or filled in by SmsReceiver when the SMS arrives, must match it; then the
 * dialog closes and VerifyListener.onVerified runs.
 */
public class VerifyDialog extends Dialog {

    public Activity activity;
    private VerifyListener listener;
    private String mobile;
    /**
     * Stays null until the site answers with status true, so checkCode refuses every typed code
     * until then.
     */
    private String sentCode = null;

    TextView titleView;
    EditText codeEdit;
    Button confirmButton;
    AppConfig appSettings;
    Typeface typeface;

    public VerifyDialog(Activity activity, VerifyListener listener, String mobile) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.mobile = mobile;
        appSettings = new AppConfig(activity);
        typeface = appSettings.getFontTypeface();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_verify);

        titleView = (TextView) findViewById(R.id.dlg_verify_txt_title);
        titleView.setTypeface(typeface);
        titleView.setText(String.format("%s\n%s", getContext().getResources().getString(R.string.str_dlg_verify_title), mobile));


        codeEdit = (EditText) findViewById(R.id.dlg_verify_edt_code);
        codeEdit.setTypeface(typeface);

        confirmButton = (Button) findViewById(R.id.dlg_verify_btn_ok);
        confirmButton.setTypeface(typeface);
        confirmButton.setBackgroundColor(Color.parseColor(appSettings.getActionBarBgColor()));
        confirmButton.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });

        // SmsReceiver holds a single static listener. It is set while this dialog exists and
        // cleared on dismiss, so a later SMS cannot write into a closed dialog's field.
        SmsReceiver.setListener(new SmsReceiver.CodeListener() {
            @Override
            public void onCodeReceived(String code) {
                codeEdit.setText(code);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SmsReceiver.setListener(null);
            }
        });

        // A touch outside the dialog does not close it, so the user cannot lose the step by
        // accident.
        setCanceledOnTouchOutside(false);
        // The request starts as the dialog is created, so each new dialog sends one more SMS
        // request.
        sendCode();
    }

    private void sendCode() {
        HttpTask task = new HttpTask(activity, RegisterRequests.getRegisterSmsUrl(), "POST");
        task.setParams(RegisterRequests.mobileParams(mobile));
        task.setShowDialog(true);
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object tag, String result, int resultCode) {
                try {
                    // A missing "result" or "status" throws JSONException and is handled like
                    // unreadable JSON: a toast, then dismiss.
                    JSONObject response = new JSONObject(result).getJSONObject("result");
                    if (response.getBoolean("status")) {
                        // Trimmed because checkCode compares it with trimmed input.
                        sentCode = response.getString("code").trim();
                        // On success msg is optional and is only shown when present.
                        if (!response.isNull("msg"))
                            Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        // On refusal, bad JSON or a network error the dialog closes without
                        // calling onVerified.
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onError(Object tag, Exception e, int resultCode) {
                Toast.makeText(activity, activity.getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        };
        task.execute();
    }

    private void checkCode() {
        // Blank input is checked first, so the empty message wins even before any code has
        // arrived.
        String code = codeEdit.getText().toString().trim();
        if (code.equals("")) {
            Toast.makeText(activity, activity.getResources().getString(R.string.str_dlg_verify_empty), Toast.LENGTH_SHORT).show();
        } else if (sentCode == null || !sentCode.equals(code)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.str_dlg_verify_wrong), Toast.LENGTH_SHORT).show();
        } else {
            // Dismiss runs first, which also clears the SMS listener, and only then does the
            // caller continue.
            dismiss();
            listener.onVerified();
        }
    }

    public interface VerifyListener {
        void onVerified();
    }
}
