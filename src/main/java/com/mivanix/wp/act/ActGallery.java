package com.mivanix.wp.act;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.wp.R;
import com.mivanix.wp.adapter.GalleryAdapter;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.LayoutHelper;

import java.util.ArrayList;

/**
 * Shows a post section's pictures in a grid. Extras: "images", the picture URLs, and "title".
 */
public class ActGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings and the grid adapter use LayoutHelper's localized context, not the activity
        // itself.
        LayoutHelper layoutHelper = new LayoutHelper(this);
        Context context = layoutHelper.getLocalizedContext();
        AppConfig settings = new AppConfig(context);
        // Status bar colour and layout direction are set only on Lollipop and later.
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException on a malformed string, so the
            // stored colours must be in a form such as "#rrggbb".
            window.setStatusBarColor(Color.parseColor(settings.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_gallery);

        // Null when the caller sent no "images" extra; it is handed to the adapter as it is.
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");

        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        header.setBackgroundColor(Color.parseColor(settings.getActionBarBgColor()));
        findViewById(R.id.Ln_main).setBackgroundColor(Color.parseColor(settings.getMainBgColor()));

        TextView title = (TextView) findViewById(R.id.Title);
        title.setTypeface(settings.getFontTypeface());
        title.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        title.setText(getIntent().getStringExtra("title"));

        TextView backButton = (TextView) findViewById(R.id.back);
        // The back arrow is a glyph of the bundled icon font, drawn from a string resource at 25
        // sp.
        backButton.setTypeface(Typeface.createFromAsset(getAssets(), "font/material.ttf"));
        backButton.setTextSize(25);
        backButton.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        backButton.setText(getResources().getString(R.string.material_right));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves exactly like the system back key.
                onBackPressed();
            }
        });

        GridView grid = (GridView) findViewById(R.id.gallery_grid);
        grid.setAdapter(new GalleryAdapter(context, images));
    }
}
