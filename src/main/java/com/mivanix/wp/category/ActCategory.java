/*
 * Shows the category tree stored in the local database as a single-column list, one level at a
 * time. The terms field holds the level on screen, and the parent id of its first entry tells back
 * navigation and loadParentLevel which level that is. Tapping a category with children replaces
 * the list with those children. Tapping one without children opens ActFilter for it, newest first,
 * or shows a no-network snackbar. onCreate builds the localized context and theme before
 * bindViews, applyTheme and loadRootCategories, since each of those reads them.
 */
package com.mivanix.wp.category;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.wp.R;
import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ActCategory extends AppCompatActivity {
    TextView title;
    TextView backButton;
    RecyclerView recyclerView;
    /**
     * Categories of the level on screen. All entries of one level share a parent id, so
     * terms.get(0).getParentId() identifies the level.
     */
    List<Category> terms;
    /**
     * Static, so it is shared by all instances and replaced by each onCreate.
     */
    static AppConfig theme;
    CategoryAdapter adapter;
    private Context context;
    LinearLayout mainLayout;
    LinearLayout header;
    private Typeface typeface;
    /**
     * The clicked view is a card whose tag the adapter set to its Category. This same listener is
     * passed to every adapter built here, so drilling down keeps working at each level.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Category tag = (Category) v.getTag();
            DatabaseHelper db = new DatabaseHelper(context);
            db.open();
            // The database is closed after the child check and reopened to load the children, so
            // each query runs in its own open/close pair.
            boolean has_child = db.hasChildren(tag.getId());
            db.close();
            if (has_child) {
                db.open();
                terms = db.getChildCategories(tag.getId());
                db.close();
                CategoryAdapter adapter = new CategoryAdapter(terms, context, itemClickListener);
                recyclerView.setAdapter(adapter);
                // Below the root a back button is always offered.
                backButton.setVisibility(View.VISIBLE);
                title.setText(tag.getTitle());
            } else {
                // A leaf opens the filtered post list only when the device is online. For example,
                // tapping a leaf with id 12 starts ActFilter with cat_id "12" and sort "newest".
                if (terms.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                    Intent i = new Intent(context, ActFilter.class);
                    i.putExtra("cat_id", String.valueOf(tag.getId()));
                    i.putExtra("sort", "newest");
                    startActivity(i);
                } else {
                    showNoNetworkSnackbar();
                }
            }
        }
    };

    private void bindViews() {
        title = (TextView) findViewById(R.id.Title);
        backButton = (TextView) findViewById(R.id.back);
        // Visible from the start so it also works at the root, where onBackPressed closes the
        // screen; loadParentLevel hides it when returning to the root.
        backButton.setVisibility(View.VISIBLE);
        header = (LinearLayout) findViewById(R.id.header);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cat);
        mainLayout = (LinearLayout) findViewById(R.id.Ln_main);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showNoNetworkSnackbar() {
        // The snackbar is anchored to main_drawer_layout, so that id must exist in the
        // act_category layout.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.noAccessNet), Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);

        // set rtl mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
    }

    /**
     * Runs after bindViews and after onCreate has set theme, since it styles the bound views.
     * Color.parseColor throws IllegalArgumentException if a theme colour string cannot be parsed.
     */
    private void applyTheme() {
        typeface = theme.getFontTypeface();
        Typeface font = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        title.setTextColor(Color.parseColor(theme.getActionBarTextColor()));
        header.setBackgroundColor(Color.parseColor(theme.getActionBarBgColor()));
        // A single span makes the grid a plain vertical list.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        title.setText(getResources().getString(R.string.category));
        title.setTypeface(typeface);
        mainLayout.setBackgroundColor(Color.parseColor(theme.getMainBgColor()));

        Typeface material = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        backButton.setTypeface(material);
        backButton.setTextColor(Color.parseColor(theme.getActionBarTextColor()));
        // The size is in sp, the unit setTextSize uses by default.
        backButton.setTextSize(25);
        backButton.setText(getResources().getString(R.string.material_right));
    }

    /**
     * Moves up one level, with terms non-empty and not at the root, as onBackPressed checks.
     * Example: the screen shows the children of category 7, whose parent is 3. The first query
     * loads category 7 itself. The second loads every category whose parent is 3, so 7 and its
     * siblings. The title becomes category 3's title.
     */
    private void loadParentLevel() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        // This query must return a row, or the following get(0) throws IndexOutOfBoundsException.
        terms = db.getCategories("term_id=" + terms.get(0).getParentId());
        terms = db.getCategories("parent=" + terms.get(0).getParentId());
        String ttl_parent = "";
        // At the root the generic category heading is shown instead of a parent's title.
        if (terms.get(0).getParentId() == 0) {
            ttl_parent = getResources().getString(R.string.category);
        } else {
            ttl_parent = db.getCategories("term_id=" + terms.get(0).getParentId()).get(0).getTitle();
        }
        db.close();
        title.setText(ttl_parent);
        CategoryAdapter adapter = new CategoryAdapter(terms, context, itemClickListener);
        recyclerView.setAdapter(adapter);
        if (terms.get(0).getParentId() != 0) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the top level, the categories whose parent is 0, and keeps the adapter in the field.
     */
    private void loadRootCategories() {
        terms = new ArrayList();
        List<Category> categories = new ArrayList();
        if (terms.size() <= 0) {
            DatabaseHelper db = new DatabaseHelper(context);
            db.open();
            terms.addAll(db.getCategories("parent=0"));
            db.close();
            adapter = new CategoryAdapter(terms, context, itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }

    public ActCategory() {
    }

    @Override
    public void onBackPressed() {
        // An empty list or a root-level list leaves the screen as usual; any deeper level goes up
        // one step instead.
        if (terms.isEmpty() || terms.get(0).getParentId() == 0) {
            super.onBackPressed();
        } else {
            loadParentLevel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_category);
        // Locked to portrait, so rotation does not recreate the activity and reset the list to the
        // root level.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LayoutHelper layoutHelper = new LayoutHelper(this);
        // This localized context, not the activity, is used for the database, the theme and every
        // adapter.
        context = layoutHelper.getLocalizedContext();

        theme = new AppConfig(context);
        typeface = theme.getFontTypeface();

        // status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(theme.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }

        // Order matters: views are bound before they are styled, and the root list is loaded into
        // the RecyclerView after applyTheme gives it its layout manager.
        bindViews();
        applyTheme();
        loadRootCategories();
        setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
