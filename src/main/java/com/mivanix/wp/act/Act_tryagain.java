/*
 * Shown when the app cannot connect: it styles itself from stored settings when they exist, then
 * offers two actions. Try again restarts the splash screen in a fresh task, and the settings
 * button opens the system Wi-Fi settings.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.LayoutHelper;

public class Act_tryagain extends AppCompatActivity {
    AppConfig appConfig;
    Typeface typeface;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Settings are read through the localized context so colours, font and layout direction
        // follow the chosen language.
        LayoutHelper layoutHelper =new LayoutHelper(getBaseContext());
        context=layoutHelper.getLocalizedContext();
        appConfig = new AppConfig(context);
        // The status bar colour and layout direction need API 21 or later. On a first start the sync
        // failed before any settings were stored, so the colour and font rows may be missing.
        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appConfig.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        } catch (Exception noSettings) {
        }

        setContentView(R.layout.act_tryagain);
        // If no font setting is stored the lookup throws, typeface stays null, and
        // setTypeface(null) leaves the default font on the views below.
        try {
        typeface = appConfig.getFontTypeface();
        } catch (Exception noSettings) {
        }

        TextView des = (TextView) findViewById(R.id.tryagain_des);
        des.setTypeface(typeface);

        TextView tryagain = (TextView) findViewById(R.id.tryagain_try);
        TextView setting = (TextView) findViewById(R.id.tryagain_setting);

        tryagain.setTypeface(typeface);
        setting.setTypeface(typeface);


        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
                // included, so the splash starts fresh and back cannot return here.
                Intent i = new Intent(Act_tryagain.this, ActSplash.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen so the user can fix the connection before
                // trying again.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });


    }

}
