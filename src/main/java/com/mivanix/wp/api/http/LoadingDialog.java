/*
 * Shows a loading dialog with no title whose text uses the app font from AppConfig and shows a
 * message set by the caller.
 */
package com.mivanix.wp.api.http;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;

public class LoadingDialog extends Dialog {

	public Activity activity;
	public String message;

	Typeface typeface;

	public LoadingDialog(Activity a) {
		super(a);
		this.activity = a;

		// Set Font
		AppConfig appConfig = new AppConfig(activity);
		typeface = appConfig.getFontTypeface();
	}

	/**
	 * Call this before the first show(): onCreate copies the message into the TextView once, so
	 * later calls do not change the text on screen.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_async);

		TextView messageTxt = (TextView) findViewById(R.id.custom_dialog_async_txt);
		messageTxt.setText(message);
		messageTxt.setTypeface(typeface);
		setCanceledOnTouchOutside(false);
	}
}
