/*
 * Shows the posts the user has marked as favorites, read from the JSON string stored under the
 * "pref_jsonfav" preference. onCreate styles the screen, finds the views, and builds one layout
 * manager and one adapter over the posts list. The list style number from AppConfig picks which
 * ones. Every onResume empties that list, refills it from the preference and notifies the chosen
 * adapter, so favorites changed on another screen show up when the user returns. Tapping a post
 * stores its id and opens ActViewPost with the post serialized to JSON.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivanix.fab_pro.FabIconDrawable;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.adapter.PostFiveAdapter;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostOneAdapter;
import com.mivanix.wp.adapter.PostSevenAdapter;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.adapter.PostTwoAdapter;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.SpacingItemDecoration;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class ActFav extends AppCompatActivity {
    private Context context;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private TextView emptyText;
    RelativeLayout emptyLayout;
    private AppConfig settings;
    /**
     * This one list object is handed to whichever adapter setupLayoutManager builds. loadFavorites
     * clears and refills it in place and never replaces it, so the object given to the adapter's
     * constructor is the one that later holds the new favorites.
     */
    private List<Post2> posts = new ArrayList<>();
    /**
     * Only the adapter that matches viewType is ever created. The other seven fields stay null,
     * and refreshAdapter touches only the matching one.
     */
    private PostFourAdapter compactAdapter;
    private PostThreeAdapter imageAdapter;
    private PostFiveAdapter gridAdapter;
    private PostTwoAdapter cardAdapter;
    private PostSixAdapter textAdapter;
    private PostEightAdapter listAdapter;
    private PostSevenAdapter staggeredAdapter;
    private PostOneAdapter simpleAdapter;
    private GridLayoutManager gridLayoutManager;

    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * List style number parsed from settings.getLvt(). Values 1 to 8 select a layout and adapter;
     * any other value leaves the RecyclerView with no adapter at all.
     */
    private int viewType;
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast expects each clicked item view to carry its Post2 as the view tag. A view
            // tagged with any other type throws ClassCastException here.
            Post2 post = (Post2) v.getTag();
            // The id is saved in preferences under "Idpost" as well as being sent in the intent
            // extras.
            AppPrefs.putInt(context,
                    "Idpost", post.getId());
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", post.getId());
            // The whole post goes along as a JSON string, so the opened screen receives the post's
            // data inside the intent itself.
            intent.putExtra("ext_json_post", Post2.toJson(post).toString());
            intent.putExtra("parentList", "mainPost");
            intent.putExtra("commentCount", post.getCommentCount());

            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        LayoutHelper layoutHelper = new LayoutHelper(context);
        // The activity context is replaced by the localized one from LayoutHelper. From here on,
        // settings, adapters, preferences and intents all use the localized context.
        context = layoutHelper.getLocalizedContext();
        settings = new AppConfig(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException if the configured color string is
            // not a valid color, and that would end onCreate.
            window.setStatusBarColor(Color.parseColor(settings.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_filter);
        typeface = settings.getFontTypeface();
        String titleText = getResources().getString(R.string.title_fav);
        // This must run before setupLayoutManager, because it assigns recyclerView, which
        // setupLayoutManager then configures.
        setupViews(titleText);
        initListeners();
        // parseInt throws NumberFormatException if the setting is not a whole number.
        viewType = Integer.parseInt(settings.getLvt());
        // The adapter is built here over a list that is still empty. Rows appear only after
        // onResume calls loadFavorites, which runs after onCreate.
        setupLayoutManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        // The back icon is drawn as a glyph from the bundled icon font, in the toolbar text color
        // at size 25. menu_back must contain at least one item, because getItem(0) receives this
        // icon.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        FabIconDrawable icon = new FabIconDrawable(context);
        icon.setTypeface(font);
        icon.setColor(Color.parseColor(settings.getActionBarTextColor()));
        icon.setSize(25.0F);
        icon.setText(getResources().getString(R.string.material_right));
        menu.getItem(0).setIcon(icon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_back) {
            // After onBackPressed the call still falls through to super, whose result is returned
            // for this item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means the stored favorites are read again each time
        // the screen comes back to the front, for example on return from ActViewPost.
        loadFavorites();
    }

    private void loadFavorites() {
        // removeAll is given the list itself as its argument, so it empties the list, just as
        // clear() would.
        posts.removeAll(posts);
        List<Post2> list = Post2.listFromJson(AppPrefs.getString(context, "pref_jsonfav", ""));
        posts.addAll(list);
        // The adapter is notified before the visibility switch. With a viewType outside 1 to 8
        // nothing is notified, but visibility still follows the list size.
        refreshAdapter(viewType);
        // Zero favorites hide the list and show the empty layout, for example after the last
        // favorite was removed on another screen.
        if (posts.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {

    }

    // Notifies the adapter that belongs to the current list style
    private void refreshAdapter(int viewType) {
        // Each case must match the case in setupLayoutManager that built the adapter, since only
        // that field is non-null. A mismatch would throw NullPointerException.
        switch (viewType) {
            case 1:
                simpleAdapter.notifyDataSetChanged();
                break;
            case 2:
                imageAdapter.notifyDataSetChanged();
                break;
            case 3:
                cardAdapter.notifyDataSetChanged();
                break;
            case 4:
                textAdapter.notifyDataSetChanged();
                break;
            case 5:
                compactAdapter.notifyDataSetChanged();
                break;
            case 6:
                gridAdapter.notifyDataSetChanged();
                break;
            case 7:
                staggeredAdapter.notifyDataSetChanged();
                break;
            case 8:
                listAdapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }


    /**
     * Builds a new layout manager and adapter for the current viewType over posts and attaches
     * both to the RecyclerView. Styles 1 to 5 and 8 use a vertical linear list, style 6 a
     * two-column grid and style 7 a two-span vertical staggered grid.
     */
    private void setupLayoutManager() {
        switch (viewType) {
            case 1: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                simpleAdapter = new PostOneAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(simpleAdapter);
                break;
            }
            case 2: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                imageAdapter = new PostThreeAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(imageAdapter);
                break;
            }
            case 3: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                cardAdapter = new PostTwoAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(cardAdapter);
                break;
            }
            case 4: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                textAdapter = new PostSixAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(textAdapter);
                break;
            }
            case 5: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                compactAdapter = new PostFourAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(compactAdapter);
                break;
            }
            case 6: {
                // The 2 is the span count, so posts fill two columns per row.
                gridLayoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridAdapter = new PostFiveAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(gridAdapter);
                break;
            }
            case 7: {
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredLayoutManager);
                staggeredAdapter = new PostSevenAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(staggeredAdapter);
                break;
            }
            case 8: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                listAdapter = new PostEightAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(listAdapter);
                break;
            }

            default:
                break;
        }
    }

    private void setupViews(String titleText) {
        RelativeLayout actFilterView = (RelativeLayout) findViewById(R.id.actFilter_drawer_layout);
        actFilterView.setBackgroundColor(Color.parseColor(settings.getMainBgColor()));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_filter);
        // setHasFixedSize tells RecyclerView that adapter content changes do not change the
        // RecyclerView's own size, so they do not trigger a relayout of it.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(5, 5, 5, 5));
        emptyText = (TextView) findViewById(R.id.empty_txt);
        emptyText.setTypeface(typeface);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbar.setBackgroundColor(Color.parseColor(settings.getActionBarBgColor()));
        TextView title = (TextView) findViewById(R.id.toolbar_title_act_f);
        title.setText(titleText);
        title.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        title.setTypeface(typeface);
        // Only the bottom gets padding, 5. The other three sides are set to 0, replacing any
        // padding given in the layout.
        recyclerView.setPadding(0, 0, 0, 5);
    }
}
