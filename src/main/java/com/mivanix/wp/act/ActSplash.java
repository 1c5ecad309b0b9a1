package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.wp.R;
import com.mivanix.wp.ads.TapsellConfig;
import com.mivanix.wp.api.ApiUpdater;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.notify.PushRegistrar;

import ir.tapsell.sdk.Tapsell;

/**
 * The launcher: runs the startup sync, then opens the home screen the site settings name, or
 * Act_tryagain when the sync fails.
 */
public class ActSplash extends AppCompatActivity {
    Context context;
    /**
     * Set by the first open() call and never reset, so later result reports are ignored.
     */
    boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LayoutHelper layoutHelper = new LayoutHelper(this);
        context = layoutHelper.getLocalizedContext();
        getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        setContentView(R.layout.act_splash);

        // The settings are stored by an earlier sync; on the first start there are none yet and
        // the text stays hidden.
        TextView splashText = (TextView) findViewById(R.id.splash_text);
        try {
            AppConfig appConfig = new AppConfig(context);
            if (appConfig.isSplashShown()) {
                splashText.setTypeface(appConfig.getFontTypeface());
                splashText.setText(appConfig.getSplashText());
                splashText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure reading the stored settings hides the text instead of stopping the
            // launch.
            splashText.setVisibility(View.GONE);
        }

        ApiUpdater updater = new ApiUpdater(context);
        // Every outcome ends in open(), which finishes the splash screen.
        updater.setListener(new ApiUpdater.UpdateListener() {
            @Override
            public void onUpdated(int mode) {
                // The Tapsell key arrives with the site settings, so Tapsell starts once they are stored.
                Tapsell.initialize(getApplication(), new TapsellConfig(context).getTapsellKey());
                // BOL_STA set to YES opens the block home (ActMain), otherwise the paged post
                // list (ActMain2).
                if (new AppConfig(context).isStaEnabled())
                    open(ActMain.class);
                else
                    open(ActMain2.class);
            }

            @Override
            public void onNotUpdated(int mode) {
                // Both "not updated" and an error lead to the retry screen.
                open(Act_tryagain.class);
            }

            @Override
            public void onError(int mode) {
                open(Act_tryagain.class);
            }
        });
        // Started only after the listener is set, so no report is lost.
        updater.start();

        // Registers this device's push token with the backend on every start.
        new PushRegistrar(getApplicationContext()).registerDevice(this);
    }

    /**
     * A failed sync can report more than once; only the first report opens a screen.
     */
    private void open(Class<?> screen) {
        if (finished)
            return;
        finished = true;
        // finish() removes the splash, so back from the next screen does not return here.
        startActivity(new Intent(ActSplash.this, screen));
        finish();
    }
}
