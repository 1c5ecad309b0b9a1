/*
 * Lists the play history from the "play" table and opens Act_Video for the item the user taps.
 * onCreate first builds a localized context and the theme config, then sets the layout, then calls
 * initViews, loadItems and setupItemClick in that order. setupActionBar needs the fonts and
 * themeColors, and the click handler needs items, which loadItems fills. The url, label and post
 * name of the tapped item go to the player as intent extras.
 */
package com.valreria.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.mivanix.wp.custome.LayoutHelper;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.adapter.PlaylistAdapter;

import java.util.ArrayList;
import java.util.List;

public class Act_ListPlayer extends AppCompatActivity {

    RecyclerView recyclerView;
    Typeface titleFont,iconFont;
    /**
     * Starts as the activity and is replaced in onCreate by the localized context from
     * LayoutHelper; the theme config and the touch listener use this replacement.
     */
    Context appContext;
    AppConfig themeColors;

    /**
     * loadItems replaces this list with the one given to the adapter, so a position from a click
     * indexes the same rows the list shows.
     */
    List<DownloadItem>items = new ArrayList<>();


    /**
     * Inflates a custom action bar view. The centered title is hidden, the right side shows a back
     * label and icon that call onBackPressed, and the left side shows the list title with its icon
     * hidden. Every color comes from AppConfig strings through Color.parseColor, which throws
     * IllegalArgumentException on text it cannot parse.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(viewActionBar);
        Toolbar parent = (Toolbar) viewActionBar.getParent();
        // Clears the Toolbar's default content inset so the custom view fills the full width.
        parent.setContentInsetsAbsolute(0, 0);

        TextView txtNamepage = (TextView) viewActionBar.findViewById(R.id.textView_title_actionbar);
        txtNamepage.setText("عضویت");
        txtNamepage.setTypeface(titleFont);
        txtNamepage.setTextSize(15);
        txtNamepage.setVisibility(View.GONE);

        TextView txt_right_icon = (TextView) viewActionBar.findViewById(R.id.textview_menu_right_icon);
        TextView txt_right_title = (TextView) viewActionBar.findViewById(R.id.textView_menu_right_title);
        txt_right_title.setText(getResources().getString(R.string.back));
        txt_right_title.setTypeface(titleFont);
        txt_right_title.setTextColor(Color.parseColor(themeColors.getActionBarTextColor()));

        txt_right_icon.setText(getResources().getString(R.string.material2_back));
        txt_right_icon.setTypeface(iconFont);
        txt_right_icon.setTextColor(Color.parseColor(themeColors.getActionBarTextColor()));

        LinearLayout layout_right_icon = (LinearLayout) viewActionBar.findViewById(R.id.linearLayout_right_icon);
        layout_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        TextView txt_left_icon = (TextView) viewActionBar.findViewById(R.id.textview_menu_left_icon);
        TextView txt_left_title = (TextView) viewActionBar.findViewById(R.id.textView_menu_left_title);
        txt_left_title.setText(getResources().getString(R.string.str_listplayer_title));
        txt_left_title.setTypeface(titleFont);
        txt_left_title.setTextColor(Color.parseColor(themeColors.getActionBarTextColor()));

        txt_left_icon.setText(getResources().getString(R.string.material2_vedio));
        txt_left_icon.setTypeface(iconFont);
        txt_left_icon.setTextColor(Color.parseColor(themeColors.getActionBarTextColor()));
        txt_left_icon.setVisibility(View.GONE);

        viewActionBar.setBackgroundColor(Color.parseColor(themeColors.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeColors.getActionBarBgColor())));

    }

    private void setupItemClick() {
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(appContext,new RecyclerItemTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(Act_ListPlayer.this,Act_Video.class);
                // These extra keys must match the keys Act_Video reads with getString.
                intent.putExtra("ext_url",items.get(position).url);
                intent.putExtra("ext_lable",items.get(position).label);
                intent.putExtra("ext_namepost",items.get(position).postName);
                startActivity(intent);
            }
        }));
    }

    /**
     * The connection is closed before the adapter is set, which works because queryPlays returns a
     * list that is fully read. An empty selection returns every play row, newest first.
     */
    private void loadItems() {
        DownloadDao downloadDao = new DownloadDao(getBaseContext());
        downloadDao.open();
        items = downloadDao.queryPlays("");
        downloadDao.close();
        PlaylistAdapter adapter = new PlaylistAdapter(this,R.layout.cell_adp_lstply,items);
        recyclerView.setAdapter(adapter);
    }

    void initViews() {
        titleFont = themeColors.getFontTypeface();
        // The icon font must be loaded before setupActionBar, which applies it to the icon text
        // views.
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");

        setupActionBar();

        recyclerView = (RecyclerView) findViewById(R.id.list_rcv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Only the layout manager is set here; the adapter is attached later in loadItems.
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        appContext = this;
        LayoutHelper layoutHelper = new LayoutHelper(appContext);
        appContext = layoutHelper.getLocalizedContext();
        themeColors = new AppConfig(appContext);


        // setStatusBarColor exists only from API 21, so status bar color and layout direction are
        // set only on those versions.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(themeColors.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }


        // This layout must contain list_rcv and be set before initViews looks that view up.
        setContentView(R.layout.act_listdown);

        initViews();
        loadItems();
        setupItemClick();
    }
}
