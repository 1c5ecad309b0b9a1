/*
 * Builds the app's home screen: a toolbar with two configurable side drawers, an auto-scrolling
 * image slider, a column of configured content blocks (image banners, a four-image block, and
 * horizontal or grid post lists fetched from the server with a local-database fallback), a
 * configurable floating action menu and an account popup. onCreate reads the layout modes from
 * AppConfig and calls initViews, initDrawerAdapters, setupActionBar and setupListeners in that
 * order, because the last two use views, typefaces and lists set up by the first two. onResume
 * refills both drawers and the floating menu from DatabaseHelper on every return, so login-only
 * items follow the stored login flag. Drawer rows, menu buttons and banners end in openMenuItem,
 * openLinkedItem or ActFilter, mostly behind a network check that falls back to a snackbar or
 * toast.
 */
package com.mivanix.wp.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.github.clans.fab.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.CustomeViews.view.ScrollViewExt;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.CategoryAdapter;
import com.mivanix.wp.adapter.FragmentAdapter;
import com.mivanix.wp.adapter.PostListAdapter;
import com.mivanix.wp.adapter.PostOneAdapter2;
import com.mivanix.wp.adapter.SliderFragment;
import com.mivanix.wp.ads.TapsellConfig;
import com.mivanix.wp.ads.view.TapsellBannerLayout;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.ToastBuilder;
import com.mivanix.wp.api.ToolbarIconBuilder;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.category.ActCategory;
import com.mivanix.wp.custome.IconDrawable;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.SpacingItemDecoration;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.data.TermRelation;
import com.mivanix.wp.inbox.ActMsgInbox;
import com.mivanix.wp.listener.ItemClickListener;
import com.mivanix.wp.listener.RecyclerClickListener;
import com.mivanix.wp.model.Banner2;
import com.mivanix.wp.model.PagerItem;
import com.mivanix.wp.pref.AppPrefs;
import com.mivanix.wp.share.ApkSharer;
import com.valreria.download.Act_ListDown;
import com.valreria.player.Act_ListPlayer;
import com.valreria.register.Act.Act_ChengePass;
import com.valreria.register.Act.Act_CoustomEdit;
import com.valreria.register.Act.Act_InfoOrder;
import com.valreria.register.Act.Login;
import com.valreria.register.data.CustomerInfo;
import com.valreria.register.data.RegisterField;

import app.features.flags.FeatureFlags;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import im.delight.android.webview.AdvancedWebView;

import ir.talriza.client.AdListener;
import ir.talriza.client.AdView;
import ir.talriza.client.Banner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the mutable UI state lives in fields that many anonymous listeners share: the drawer
 * lists, the floating menu's items and the slider position are reassigned at run time. Listeners
 * read the current field value when they fire, except where a method parameter is captured, as in
 * addMenuButtons.
 */
public class ActMain extends AppCompatActivity {

    /**
     * Replaced in onCreate by what LayoutHelper.getLocalizedContext returns, so AppConfig, most
     * database helpers, adapters and network checks built later receive that object rather than
     * the activity itself.
     */
    private Context context;
    /**
     * Items behind the floating menu in modes 1 and 2, rebuilt by loadFabMenu; the menu button's
     * click handler opens the menu only when this list is non-empty.
     */
    private List<Post> menuItems;
    /**
     * Top-level categories behind the floating menu in mode 3. Only loadFabMenu assigns it, and
     * only in that mode, so it stays null in other modes, where the click handler never reads it.
     */
    private List<Category> topCategories;
    private FloatingActionMenu fabMenu;

    /**
     * Corner read from AppConfig.getSearchPosition: 1 and 2 are bottom corners, 3 and 4 top
     * corners, and 5 hides the menu; hideFab and showFab slide the menu according to this value.
     */
    private int fabPosition;
    /**
     * Views of the login row: loginText holds the logged-out label or the user's name, loginArrow
     * is rotated by updateLoginArrow, and a tap on loginLayout opens Login or the account popup.
     */
    TextView loginArrow;
    TextView loginIcon;
    TextView loginText;
    RelativeLayout loginLayout;
    RelativeLayout menuBar;
    /**
     * Account popup created by setupPopupMenu at the very end of setupListeners, so it stays null
     * until onCreate has reached that point.
     */
    PopupWindow popupMenu;
    /**
     * Collects every post list that addLinerBanner receives from the server during this activity's
     * life; offline fallback results and grid-block results are not added.
     */
    ArrayList<Post2> loadedPosts;
    /**
     * Static, so the AppConfig built in the latest onCreate is shared by every instance of this
     * activity and by any code reading it through the class.
     */
    static AppConfig appSettings;
    RelativeLayout pagerContainer;
    ScrollViewExt scrollView;
    /**
     * Vertical column inside the scroll view; every banner builder appends its rows to the end, so
     * the on-screen order follows the call order in loadBanners.
     */
    LinearLayout contentLayout;
    ViewPager viewPager;
    ViewPagerIndicator pagerIndicator;
    /**
     * Slider items parsed in loadPager; AutoScrollTask reads its size on every tick to wrap the
     * page counter.
     */
    List<PagerItem> pagerItems;
    /**
     * textTypeface comes from AppConfig in onCreate, while iconTypeface and materialTypeface are
     * loaded from assets in initViews, so anything styled with those two must run after initViews.
     */
    private Typeface textTypeface;
    private Typeface iconTypeface;
    private Typeface materialTypeface;

    private ListView leftList;
    private ListView rightList;
    private RelativeLayout rightDrawer;
    private RelativeLayout leftDrawer;
    private CategoryAdapter leftAdapter;
    private CategoryAdapter rightAdapter;
    /**
     * Categories currently shown in each drawer in mode 3. They are replaced as the user drills
     * down or goes back, and the first item's parent id tells which level is on screen: 0 means
     * the top level.
     */
    private List<Category> leftCategories;
    private List<Category> rightCategories;
    private PostListAdapter leftPostAdapter;
    private PostListAdapter rightPostAdapter;
    /**
     * Rows of each drawer in modes 1 and 2; the position the ListView reports on click indexes
     * straight into these lists. Each loadLeftDrawer or loadRightDrawer call starts them afresh.
     */
    private List<Post> leftMenuItems;
    private List<Post> rightMenuItems;
    private TextView leftBackIcon;
    private TextView rightBackIcon;
    private TextView leftMenuIcon;
    private TextView menuRightIcon;
    private TextView leftMenuTitle;
    private TextView rightMenuTitle;
    private TextView footerLeft;
    private TextView footerRight;
    private DrawerLayout drawerLayout;
    /**
     * Built in initViews and not added to any layout here; showLogoutDialog loads the logout URL
     * into it.
     */
    AdvancedWebView webView;

    /**
     * Icon of the floating menu button, built from the configured search icon code; the toggle
     * animation switches back to it.
     */
    private ToolbarIconBuilder menuIconDrawable;
    /**
     * Used by initViews to reveal the floating menu button after a delay; onCreate posts its
     * scroll-to-top through a separate local Handler.
     */
    private Handler handler = new Handler();
    List<Banner2> banners = new ArrayList<>();
    /**
     * Selector values handed to the drawer adapters: the right drawer always gets 1 and the left
     * -1.
     */
    int rightSelector = 1;
    int leftSelector = -1;
    /**
     * Index of the page the next auto-scroll tick will show; overwritten with the selected page
     * whenever a page is chosen.
     */
    int pagerPosition = 0;

    /**
     * Null until the first startAutoScroll; every restart cancels the previous Timer, and
     * onDestroy cancels the last one.
     */
    Timer autoScrollTimer;

    /**
     * Restarts the slider timer; the pager moves one page every given number of seconds.
     */
    public void startAutoScroll(int intervalSeconds) {
        // Cancelling first keeps a single tick thread alive; otherwise every page change would add
        // another timer and the slider would advance ever more often.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        autoScrollTimer = new Timer();
        // The first run has no delay, then it repeats every intervalSeconds; with 4 the period is
        // 4000 ms.
        autoScrollTimer.schedule(new AutoScrollTask(), 0, (intervalSeconds) * 1000);
    }

    /**
     * run is called on the Timer's own thread, so the page change is posted to the UI thread, the
     * only thread on which the ViewPager may be touched.
     */
    class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The counter resets once it reaches the item count. With 3 items the
                    // values passed to setCurrentItem are 0, 1, 2, then 0 again.
                    if (pagerPosition >= pagerItems.size())
                        pagerPosition = 0;

                    // The post-increment hands over the current value and then advances it: with
                    // pagerPosition 1 the pager goes to page 1 and the counter becomes 2.
                    viewPager.setCurrentItem(pagerPosition++);
                }
            });
        }
    }

    /* Keeps the slider position in sync when the user changes the page */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe, or a tick that moves to a new page, lands here: the counter takes the shown
            // page and the timer restarts, so the next automatic move comes a full interval after
            // the last change. The restarted timer's immediate first run re-selects the shown page
            // and advances the counter past it, so the slider keeps moving forward.
            pagerPosition = position;
            startAutoScroll(4);

        }

    };


    /**
     * Converts an icon code like "\\uf0c9" into its character.
     */
    private String decodeIcon(String iconCode) {
        String input = iconCode;
        if (input.length() > 4) {
            input = "\\u" + input.substring(input.length() - 4);
        }

        String iconChars = "";
        // Only the text before the first space survives, and every backslash is removed, so each
        // piece after a u should be pure hex digits.
        String part = input.split(" ")[0];
        part = part.replace("\\", "");
        String[] parts = part.split("u");
        for (int i = 1; i < parts.length; i++) {
            // Non-hex digits make Integer.parseInt throw NumberFormatException; neither
            // setupActionBar nor initViews catches it, so it leaves onCreate.
            iconChars += (char) Integer.parseInt(parts[i], 16);
        }
        return iconChars;

    }

    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 and returns true when that brightness
     * is at most half of 255; alpha is ignored. White gives 255, so 1 - 1 = 0 is below 0.5 and the
     * result is false. Grey 127 gives 1 - 0.498 = 0.502, so true; grey 128 gives 1 - 0.502 =
     * 0.498, so false.
     */
    public boolean isDarkColor(int color) {
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255 < 0.5);
    }

    /**
     * Modes of the left drawer, right drawer and floating menu, read once in onCreate from
     * AppConfig and reused by onResume and the logout handler to rebuild the same menus.
     */
    int leftMode;
    int rightMode;
    int bottomMode;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Despite the name, this holds the deadline for a confirming second press: the time of the
     * last warning toast plus 2000 ms, or 0 before any press.
     */
    public long lastBackPressTime = 0;

    /*
     * Closes the popup, drawers or fab menu first; a second press within two seconds leaves the app.
     */
    @Override
    public void onBackPressed() {
        // Each press handles only the first open element, in this order: popup, left drawer, right
        // drawer, floating menu; only when all are closed does the double-press exit apply. Any
        // exception from the popup check is swallowed and the press moves on to the drawers; an
        // open popup returns early and skips the preference reset at the end.
        try {
            if (popupMenu.isShowing()) {

                popupMenu.dismiss();
                return;
            }

        } catch (Exception e) {

        }


        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);

        } else if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
        } else if (fabMenu.isOpened()) {
            fabMenu.close(true);
        } else {

            // Trace: a press at 10000 ms shows the toast and stores 12000; a press at 11500 finds
            // 12000 still ahead and leaves through super.onBackPressed; a press at 12500 instead
            // shows the toast again and stores 14500.
            if (lastBackPressTime < System.currentTimeMillis()) {
                Toast.makeText(ActMain.this, getResources().getString(R.string.alert_ret_exite), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis() + 2000;
            } else {

                super.onBackPressed();
            }
        }
        // Runs after every branch except the popup one, including the exiting press, setting the
        // Idpost and postView preferences to -1.
        AppPrefs.putInt(context, "Idpost", -1);
        AppPrefs.putInt(context, "postView", -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so getScreenWidth and every size derived from it (slider at half the
        // width, image banner at a third, four-image block square) come from the portrait width.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = ActMain.this;
        LayoutHelper layoutHelper = new LayoutHelper(context);
        // From here on context holds the object LayoutHelper returns instead of the activity;
        // AppConfig and the helpers and adapters created later all receive it.
        context = layoutHelper.getLocalizedContext();
        loadedPosts = new ArrayList<>();
        appSettings = new AppConfig(context);
        textTypeface = appSettings.getFontTypeface();
        // Both the status bar colour and the decor layout direction sit behind the API 21 check,
        // so on older devices they keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        // Must come before initViews, which looks up every view by id in this layout.
        setContentView(R.layout.act_main);
        // Each mode picks what a drawer or the floating menu holds: 1 and 2 list menu items from
        // the database and 3 lists categories. The toolbar icons and the menu button also react to
        // 4 (search), 5 (exit) and 7 (share), and drawer mode 6 hides that side's icon, title and
        // drawer.
        leftMode = appSettings.getMnlType();
        rightMode = appSettings.getMnrType();
        bottomMode = appSettings.getMnfType();

        // Order matters here: initViews finds the views and loads the icon fonts,
        // initDrawerAdapters creates the empty drawer lists, setupActionBar needs drawerLayout and
        // iconTypeface, and setupListeners reads the lists and builds the popup with
        // materialTypeface.
        initViews(appSettings.getMnfTitle(), bottomMode);


        initDrawerAdapters(leftSelector, rightSelector);

        setupActionBar(leftMode, rightMode);
        setupListeners(leftMode, rightMode, bottomMode);


        // The ad goes into its own container; the configured blocks loaded next are appended to
        // contentLayout in the order they appear in the stored setting.
        loadAdBanner();


        // A JSONException while reading the setting stops adding further blocks, but blocks added
        // before it stay on screen.
        try {
            loadBanners();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {

            loadPager();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Handler handler = new Handler();
        // Posted 100 ms later so it runs after the rows added above have been laid out, leaving
        // the scroll view at its top.
        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_UP);
                            }
                        }
                , 100);
    }


    @Override
    protected void onResume() {
        // Rebuilt on every resume so login-only items follow the stored login flag after returning
        // from Login or the account screens. In category mode both drawers keep their current
        // level, because their loaders return early once the list is filled.
        loadRightDrawer(rightMode, rightSelector);
        loadLeftDrawer(leftMode, leftSelector);
        loadFabMenu(bottomMode);


        // Unlike most login checks in this class, which default to false, this one and the login
        // row's click handler fall back to AppPrefs.DEBUG_MODE when the flag was never stored.
        if (!AppPrefs.getBoolean(this, "pref_islogin", AppPrefs.DEBUG_MODE)) {

            // Logged out: the row shows two fixed labels joined by a slash.
            loginText.setText(String.format("%s%s%s", "\u0648\u0631\u0648\u062f", "/", "\u062b\u0628\u062a \u0646\u0627\u0645"));

        } else {

            // Logged in: the name comes from the customer JSON stored under pref_infologin, which
            // showLogoutDialog clears.
            CustomerInfo c = CustomerInfo.parse(AppPrefs.getString(this, "pref_infologin", ""));

            loginText.setText(String.format("%s", c.getFirstName() + " " + c.getLastName()));
        }
        updateLoginArrow();
        // Only the right drawer is closed on return; an open left drawer stays open.
        drawerLayout.closeDrawer(rightDrawer);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Without this the Timer thread would keep posting page changes to the destroyed activity.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        super.onDestroy();
    }


    private void addCategoryButtons(final List<Category> catList) {

        // Each button carries its Category as the view tag, so every listener reads its own
        // category back from the tapped view.
        for (int iter = 0; iter < catList.size(); ++iter) {
            FloatingActionButton btn = new FloatingActionButton(context);
            btn.setButtonSize(FloatingActionButton.SIZE_MINI);
            btn.setImageResource(R.drawable.ic_buffer);
            btn.setLabelText(catList.get(iter).getTitle());
            fabMenu.addMenuButton(btn);
            btn.setTag(catList.get(iter));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Category cat = (Category) view.getTag();
                    // Offline taps show the snackbar instead of opening the filter screen for that
                    // category.
                    if (NetworkUtils.isNetworkAvailable(context)) {

                        Intent intent = new Intent(context, ActFilter.class);
                        intent.putExtra("cat_id", String.valueOf(cat.getId()));
                        intent.putExtra("sort", "newest");
                        startActivity(intent);

                    } else {
                        showNoInternet();
                    }


                }
            });
        }
    }


    /**
     * Empties and refills the floating menu for the given mode on each call, so repeated calls
     * from onResume and logout never stack duplicate buttons. Mode 1 reads menu items with the
     * filter menu=1, mode 2 with menu=2, and mode 3 reads top-level categories with parent=0; any
     * other mode leaves the menu with no buttons and an empty menuItems.
     */
    private void loadFabMenu(int mode) {
        menuItems = new ArrayList<>();
        fabMenu.removeAllMenuButtons();

        List<Category> topCategories = new ArrayList<>();
        switch (mode) {

            case 3:
                this.topCategories = new ArrayList<>();
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                this.topCategories.addAll(dh.getCategories("parent=0"));
                dh.close();
                addCategoryButtons(this.topCategories);
                break;
            case 2:
                menuItems = new ArrayList<>();
                DatabaseHelper dh1 = new DatabaseHelper(context);
                dh1.open();
                List<Post> postList = dh1.getMenuItems("menu=2");
                for (Post item : postList) {
                    // Type 12 rows are dropped unless the F-wp-vip-account feature flag is on;
                    // both drawer loaders apply the same rule.
                    if (item.getType() == 12 && FeatureFlags.isEnabled("F-wp-vip-account") == false) {
                        continue;
                    }

                    menuItems.add(item);
                }
                dh1.close();

                addMenuButtons(menuItems);
                break;
            case 1:

                menuItems = new ArrayList<>();
                DatabaseHelper dh2 = new DatabaseHelper(context);
                dh2.open();
                List<Post> postList2 = dh2.getMenuItems("menu=1");
                for (Post item : postList2) {
                    if (item.getType() == 12 && FeatureFlags.isEnabled("F-wp-vip-account") == false) {
                        continue;
                    }

                    // With F-register off, login requirements are ignored and every remaining row
                    // is kept; with it on, a row whose loginRequired is nonzero is kept only for a
                    // logged-in user. Mode 2 has no such login filter.
                    if (!FeatureFlags.isEnabled("F-register")) {
                        menuItems.add(item);
                        continue;
                    }
                    if (item.loginRequired != 0 && !AppPrefs.getBoolean(context, "pref_islogin", false)) {
                        continue;
                    }
                    menuItems.add(item);

                }
                dh2.close();

                addMenuButtons(menuItems);
                break;

        }
    }


    /**
     * Positions 1 to 4 give the menu full-size FrameLayout params with gravity bottom-left,
     * bottom-right, top-left and top-right. Left corners use label position 1 and right corners 0;
     * bottom corners use open direction 0 and top corners 1. Position 5 only hides the menu, and
     * any other value changes nothing.
     */
    private void setFabPosition(int position) {
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        switch (position) {
            case 1:
                lparams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                fabMenu.setLayoutParams(lparams);
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(0);
                break;
            case 2:
                lparams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                fabMenu.setLayoutParams(lparams);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(0);

                break;
            case 4:
                lparams.gravity = Gravity.RIGHT | Gravity.TOP;
                fabMenu.setLayoutParams(lparams);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(1);

                break;
            case 3:
                lparams.gravity = Gravity.LEFT | Gravity.TOP;
                fabMenu.setLayoutParams(lparams);
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(1);

                break;
            case 5:
                fabMenu.setVisibility(View.INVISIBLE);

                break;
            default:
                break;

        }
    }


    /**
     * Reads the banner list from the same stored setting that loadPager uses and appends one block
     * per entry in list order: type 1 an image banner, 5 a horizontal post list, 6 a post grid, 4
     * a four-image block. Types are compared as trimmed strings, and any other type is skipped.
     * The extra ad row is added only when zone 1 is enabled in TapsellConfig and its zone id is
     * not empty.
     */
    private void loadBanners() throws JSONException {

        banners = Banner2.parseList(AppPrefs.getString(context, AppPrefs.appSettingKey, ""));


        for (Banner2 banner : banners) {
            if (banner.getType().trim().equals(String.valueOf(1))) {
                addImageBanner(banner);
            } else if (banner.getType().trim().equals(String.valueOf(5))) {
                addLinerBanner(banner);
            } else if (banner.getType().trim().equals(String.valueOf(6))) {
                addGridBanner(banner);
            } else if (banner.getType().trim().equals(String.valueOf(4))) {
                // The block's value holds its own banner list; addFourBanners reads entries 0 to
                // 3, so that list needs at least four entries, and any beyond the fourth are
                // ignored.
                addFourBanners(ApiResponseParser.parseBanners(context, banner.getValue()));
            }
        }


        if (new TapsellConfig(this).isEnabled(1) && !new TapsellConfig(this).getZoneId(1).equals("")) {
            addBelowBanner();
        }

    }

    /**
     * Builds the animation the floating menu plays on toggle: the icon shrinks to 20% in 50 ms,
     * then grows back over 150 ms, and the drawable is swapped when the growth starts, while the
     * icon is smallest. The drawable depends on isOpened at that moment: the menu icon when it
     * reports open, the close icon otherwise. With OvershootInterpolator(2) on the whole set, both
     * scale phases pass beyond their end values before settling.
     */
    private void setupMenuIconAnimation() {
        ToastBuilder closeIcon = new ToastBuilder.MaterialDrawableBuilder(context, getResources().getString(R.string.material_close), R.color.white).build();
        AnimatorSet s = new AnimatorSet();


        /* Shrinks the menu icon and grows it back with the icon of the new state */
        ObjectAnimator collapseAnimator1 = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator collapseAnimator2 = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator expandAnimator1 = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator expandAnimator2 = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        collapseAnimator1.setDuration(50);
        collapseAnimator2.setDuration(50);

        expandAnimator1.setDuration(150);
        expandAnimator2.setDuration(150);

        expandAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                fabMenu.getMenuIconView().setImageDrawable(fabMenu.isOpened() ? menuIconDrawable : closeIcon);

            }
        });

        s.play(collapseAnimator1).with(collapseAnimator2);
        // after(collapseAnimator1) chains the growth to the end of the shrink; collapseAnimator2
        // lasts the same 50 ms, so both axes are small by then.
        s.play(expandAnimator1).with(expandAnimator2).after(collapseAnimator1);

        s.setInterpolator(new OvershootInterpolator(2));
        fabMenu.setIconToggleAnimatorSet(s);
    }

    /**
     * Builds the slider from the pager items in the stored setting; every fragment gets its own
     * title, image, type and value plus the full list of titles. An empty list or any exception
     * hides the whole slider container. One item shows without indicator or auto-scroll; two or
     * more start a 4-second auto-scroll.
     */
    private void loadPager() throws JSONException {
        List<String> titles = new ArrayList<String>();


        try {
            pagerItems = PagerItem.parseList(AppPrefs.getString(context, AppPrefs.appSettingKey, ""));

            if (pagerItems.size() == 0) {
                pagerContainer.setVisibility(View.GONE);
                return;
            }
            for (PagerItem item : pagerItems) {
                titles.add(item.getTitle());
            }
            FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
            for (PagerItem item : pagerItems) {
                adapter.addFragment(SliderFragment.newInstance(item.getTitle(), item.getImage(), item.getType(), item.getValue(), titles));
            }
            viewPager.setAdapter(adapter);
            pagerIndicator.setupWithViewPager(viewPager);
            if (pagerItems.size() < 2) {
                pagerIndicator.setVisibility(View.INVISIBLE);

            } else {

                // Auto-scroll needs at least two pages; with a single page each tick would only
                // re-select page 0.
                startAutoScroll(4);
            }

            if (pagerItems.size() == 0) {
                viewPager.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            pagerContainer.setVisibility(View.GONE);
            Log.i("Place", "Error:" + e.toString());
        }

    }


    /**
     * Slides the menu out of view by its own height, down for the bottom corners 1 and 2 and up
     * for the top corners 3 and 4; other positions are not moved. showFab brings translationY back
     * to 0 for the same positions.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 1 || fabPosition == 2) {
                fabMenu.animate().translationY(fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            } else if (fabPosition == 3 || fabPosition == 4) {
                fabMenu.animate().translationY(-fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }
        }
    }

    /**
     * The ad view is added only when AppConfig enables the main ad; otherwise the container is set
     * to GONE and takes no space.
     */
    private void loadAdBanner() {
        RelativeLayout rlBanner = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);
        if (appSettings.isMainAdEnabled() == false) {
            rlBanner.setVisibility(View.GONE);
            return;
        }
        AdView adView;
        adView = new Banner(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            // Called when the ad could not be shown
            @Override
            public void onAdFailedToLoad() {
                // The failure callback may arrive off the UI thread, so the alert text is set
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView txtAlert = (TextView) findViewById(R.id.act_main_txt_banner_alert);
                        txtAlert.setText("\u0645\u0634\u06a9\u0644 \u062f\u0631 \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\n\u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u062a\u0639\u0631\u06cc\u0641 \u0648 \u06cc\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a");
                    }
                });
            }

            @Override
            public void onMessageReceive(JSONObject message) {
            }

            // Called when the user asks to remove ads
            @Override
            public void onRemoveAdsRequested() {

            }
        });
        rlBanner.addView(adView);
    }

    /**
     * Appends an ad layout for zone 1 of type TapsellConfig.bannerType to the row below the
     * content; loadBanners calls this only after checking that zone.
     */
    private void addBelowBanner() {
        LinearLayout llBelow = (LinearLayout) findViewById(R.id.act_main_ln_bellow);
        TapsellBannerLayout tapsellBannerLayout = new TapsellBannerLayout(this, 1, TapsellConfig.bannerType);
        llBelow.addView(tapsellBannerLayout);
    }

    private void showFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 1 || fabPosition == 2) {
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            } else if (fabPosition == 3 || fabPosition == 4) {
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        }
    }

    /**
     * Used as the slider height in initViews: a 1080-pixel-wide screen gives a 540-pixel-high
     * slider.
     */
    public int getHalfScreenWidth() {
        return getScreenWidth() / 2;
    }

    /**
     * Large screens get three grid columns; normal, small and every other size class, extra-large
     * included, fall to two.
     */
    public int getColumnCount() {
        int screenLayoutType = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int result;
        switch (screenLayoutType) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                result = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                result = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            default:
                result = 2;
                break;
        }
        return result;

    }

    /**
     * Width in pixels of the default display; image banners use a third of it as their height and
     * the four-image block all of it.
     */
    public int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public void shareApp() {
        new ApkSharer(ActMain.this).share();

    }


    /**
     * Creates one mini button per item in list order and wires each to openMenuItem with its
     * index. The listener captures this parameter list, so a later reassignment of the menuItems
     * field does not change what an existing button opens. A non-empty icon URL loads a 100x100
     * image with Picasso onto a button coloured with the menu's pressed colour; an empty one picks
     * a bundled drawable by type.
     */
    private void addMenuButtons(final List<Post> menuItems) {


        // When isDarkColor finds the pressed colour dark, the drawables without the _dark suffix
        // are used; on a light colour the _dark variants are chosen.
        boolean needDark = isDarkColor(fabMenu.getMenuButtonColorPressed());
        for (int i = 0; i < menuItems.size(); ++i) {

            FloatingActionButton btn = new FloatingActionButton(context);
            int type = menuItems.get(i).getType();
            final String iconUrl = menuItems.get(i).getIcon();
            if (!iconUrl.equals("")) {

                btn.setBackgroundColor(fabMenu.getMenuButtonColorPressed());
                btn.setColorPressed(fabMenu.getMenuButtonColorPressed());
                btn.setColorNormal(fabMenu.getMenuButtonColorPressed());

                btn.setShowShadow(true);

                // Button spacing is a menu-wide setting, so a single item with an icon URL sets a
                // spacing of 10 for every button.
                fabMenu.setButtonSpacing(10);

                RequestCreator request = Picasso.with(ActMain.this).load(Post2.normalizeUrl(iconUrl));
                request.resize(100, 100);
                request.into(btn);
            } else {
                // Types 0 to 2 share one drawable and types 3 to 8 each have their own; type 9 and
                // above get no image from this chain.
                if (type < 3) {
                    if (needDark) {
                        btn.setImageResource(R.drawable.ic_file_image);
                    } else {
                        btn.setImageResource(R.drawable.ic_file_image_dark);
                    }
                } else if (type == 3) {
                    if (needDark) {
                        btn.setImageResource(R.drawable.ic_link);
                    } else {
                        btn.setImageResource(R.drawable.ic_link_dark);
                    }

                } else if (type == 4) {
                    if (needDark) {
                        btn.setImageResource(R.drawable.ic_phone);
                    } else {
                        btn.setImageResource(R.drawable.ic_phone_dark);
                    }
                } else if (type == 5) {
                    if (needDark) {
                        btn.setImageResource(R.drawable.ic_comment_outline);
                    } else {
                        btn.setImageResource(R.drawable.ic_comment_outline_dark);
                    }

                } else if (type == 6) {
                    if (needDark) {
                        btn.setImageResource(R.drawable.ic_magnify);
                    } else {
                        btn.setImageResource(R.drawable.ic_magnify_dark);
                    }

                } else if (type == 7) {
                    if (needDark) {
                        btn.setImageResource(R.drawable.ic_share_variant);
                    } else {
                        btn.setImageResource(R.drawable.ic_share_variant_dark);
                    }

                } else if (type == 8) {
                    if (needDark) {
                        btn.setImageResource(R.drawable.ic_power);
                    } else {
                        btn.setImageResource(R.drawable.ic_power_dark);
                    }

                }
            }
            // Bundled-drawable buttons take the menu's normal colour at rest and its pressed
            // colour when pressed; image buttons got the pressed colour for both above.
            if (iconUrl.equals("")) {
                btn.setColorPressed(fabMenu.getMenuButtonColorPressed());
                btn.setColorNormal(fabMenu.getMenuButtonColorNormal());
            }
            btn.setButtonSize(FloatingActionButton.SIZE_MINI);
            btn.setLabelText(menuItems.get(i).getTitle());
            fabMenu.addMenuButton(btn);
            final int pos = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMenuItem(menuItems, pos);

                }
            });

        }

        appSettings.applyFontToView(fabMenu);

    }


    /**
     * Wires every interactive part after the views and lists exist: menu hiding on scroll, drawer
     * rows, back arrows and footers in category mode, the floating menu button, the login row and
     * popup dismissal. It ends by building the popup that onBackPressed and the login row rely on.
     */
    private void setupListeners(int leftMode, int rightMode, int bottomMode) {
        viewPager.addOnPageChangeListener(pageChangeListener);
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
                // Scrolling down anywhere below the top hides the menu, and any upward scroll
                // shows it; an unchanged position does neither.
                if (y > oldY) {
                    if (y > 0) {
                        Log.i("Place", "HIDE");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                            hideFab();
                        }
                    }
                }
                if (y < oldY) {
                    Log.i("Place", "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        showFab();
                    }
                }
            }
        });


        // In category mode a footer shows only when its list is below the top level, that is when
        // the first item's parent id is nonzero. When onCreate reaches this point the category
        // lists are still empty, since the drawers are filled in onResume, so the footers start
        // hidden. Other modes hide both footer and back arrow.
        if (leftMode == 3) {
            if (leftCategories.size() == 0) {
                footerLeft.setVisibility(View.GONE);
            } else if (leftCategories.get(0).getParentId() == 0) {
                footerLeft.setVisibility(View.GONE);
            } else {
                footerLeft.setVisibility(View.VISIBLE);
            }
        } else {
            footerLeft.setVisibility(View.GONE);
            leftBackIcon.setVisibility(View.GONE);
        }

        if (rightMode == 3) {
            if (rightCategories.size() == 0) {
                footerRight.setVisibility(View.GONE);
            } else if (rightCategories.get(0).getParentId() == 0) {
                footerRight.setVisibility(View.GONE);
            } else {
                footerRight.setVisibility(View.VISIBLE);
            }
        } else {
            footerRight.setVisibility(View.GONE);
            rightBackIcon.setVisibility(View.GONE);
        }

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Category mode: a row with children replaces the list with those children and
                // shows the back arrow; a leaf opens the filter screen for that category, sorted
                // newest, and closes the drawer. The same helper is closed after the child check
                // and opened again for the child query.
                if (rightMode == 3) {
                    DatabaseHelper dh = new DatabaseHelper(context);
                    dh.open();
                    boolean isParent = dh.hasChildren(rightCategories.get(i).getId());
                    dh.close();
                    if (isParent) {
                        dh.open();
                        rightCategories = dh.getChildCategories(rightCategories.get(i).getId());
                        dh.close();
                        rightAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                        rightList.setAdapter(rightAdapter);
                        rightBackIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (rightCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, ActFilter.class);
                            intent.putExtra("cat_id", String.valueOf(rightCategories.get(i).getId()));
                            intent.putExtra("sort", "newest");
                            startActivity(intent);
                            drawerLayout.closeDrawer(rightDrawer);
                        } else {
                            showNoInternet();
                        }
                    }
                    // Refreshes the footer after either branch from the first row's parent id,
                    // which is nonzero once a sub-level is shown.
                    if (rightCategories.get(0).getParentId() == 0) {
                        footerRight.setVisibility(View.GONE);
                    } else {
                        footerRight.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Menu-item mode: the clicked index maps straight into rightMenuItems, the
                    // list the adapter was built from.
                    openMenuItem(rightMenuItems, i);
                }


            }
        });
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (leftMode == 3) {
                    DatabaseHelper dh = new DatabaseHelper(context);
                    dh.open();
                    boolean isParent = dh.hasChildren(leftCategories.get(i).getId());
                    dh.close();
                    if (isParent) {
                        dh.open();
                        leftCategories = dh.getChildCategories(leftCategories.get(i).getId());
                        dh.close();
                        leftAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                        leftList.setAdapter(leftAdapter);
                        leftBackIcon.setVisibility(View.VISIBLE);
                        if (leftCategories.get(0).getParentId() == 0) {
                            footerLeft.setVisibility(View.GONE);
                        } else {
                            footerLeft.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (leftCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, ActFilter.class);
                            intent.putExtra("cat_id", String.valueOf(leftCategories.get(i).getId()));
                            intent.putExtra("sort", "newest");
                            startActivity(intent);
                            drawerLayout.closeDrawer(leftDrawer);
                        } else {
                            showNoInternet();
                        }
                    }
                } else {
                    openMenuItem(leftMenuItems, i);
                }


            }
        });


        leftBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                // Goes up one level with two queries: the first fetches the category whose id is
                // the current parent, the second lists every category under that category's own
                // parent. Trace: for the children of 12, where 12 sits under 3, the first query
                // yields 12 and the second the categories with parent 3. When the new first item's
                // parent is 0 the list is the top level, so footer and arrow are hidden.
                leftCategories = dh.getCategories("term_id=" + leftCategories.get(0).getParentId());
                leftCategories = dh.getCategories("parent=" + leftCategories.get(0).getParentId());
                dh.close();
                leftAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftList.setAdapter(leftAdapter);
                if (leftCategories.get(0).getParentId() != 0) {
                    footerLeft.setVisibility(View.VISIBLE);
                    leftBackIcon.setVisibility(View.VISIBLE);
                } else {
                    footerLeft.setVisibility(View.GONE);
                    leftBackIcon.setVisibility(View.GONE);
                }
            }
        });
        rightBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                rightCategories = dh.getCategories("term_id=" + rightCategories.get(0).getParentId());
                rightCategories = dh.getCategories("parent=" + rightCategories.get(0).getParentId());
                dh.close();
                rightAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightList.setAdapter(rightAdapter);
                if (rightCategories.get(0).getParentId() != 0) {
                    footerRight.setVisibility(View.VISIBLE);
                    rightBackIcon.setVisibility(View.VISIBLE);
                } else {
                    footerRight.setVisibility(View.GONE);
                    rightBackIcon.setVisibility(View.GONE);
                }
            }
        });

        footerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer opens the filter screen for the category whose children are listed,
                // read as the first row's parent id, and then closes the drawer.
                if (rightCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(rightCategories.get(0).getParentId()));
                    intent.putExtra("sort", "newest");
                    startActivity(intent);
                    drawerLayout.closeDrawer(rightDrawer);
                } else {
                    showNoInternet();
                }

            }
        });
        footerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(leftCategories.get(0).getParentId()));
                    intent.putExtra("sort", "newest");
                    startActivity(intent);
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    showNoInternet();
                }
            }
        });

        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes 1 to 3 toggle the menu only when it has entries, so an empty list leaves
                // the button inert; modes 4, 5 and 7 make the button itself search, exit or share,
                // and any other mode does nothing.
                if (bottomMode == 1 || bottomMode == 2) {
                    if (menuItems.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                if (bottomMode == 3) {
                    if (topCategories.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }

                if (bottomMode == 4) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, ActSearch.class);
                        startActivity(intent);
                    } else {
                        showNoInternet();
                    }
                } else if (bottomMode == 5) {
                    exitApp();
                } else if (bottomMode == 7) {
                    shareApp();
                }
            }
        });
        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged out: opens Login with a slide animation and closes the right drawer.
                // Logged in: the same tap shows or hides the account popup below the row, shifted
                // 100 px right and 30 px up.
                if (!AppPrefs.getBoolean(ActMain.this, "pref_islogin", AppPrefs.DEBUG_MODE)) {
                    Intent intent = new Intent(ActMain.this, Login.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    drawerLayout.closeDrawer(rightDrawer);
                } else {
                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    } else {
                        popupMenu.showAsDropDown(loginLayout, 100, -30);
                    }

                }
            }
        });
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the drawer layout closes the popup; returning false leaves the
                // touch unconsumed, so the drawer still handles it.
                try {
                    popupMenu.dismiss();
                } catch (Exception e) {

                }
                return false;
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing either drawer also dismisses the account popup.
                popupMenu.dismiss();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Built last; popupMenu stays null until this line has run.
        setupPopupMenu(loginLayout);
    }

    /**
     * Multiplies by the display density: 240 dp at density 2.0 is 480 px, the popup width on such
     * a screen.
     */
    public static float dpToPx(Context ctx, float input) {
        return input * ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Called from onResume and after logout so the arrow matches the login label: 270 degrees when
     * logged in, 0 otherwise.
     */
    void updateLoginArrow() {
        if (AppPrefs.getBoolean(this, "pref_islogin", false)) {
            loginArrow.setRotation(270);
        } else {
            loginArrow.setRotation(0);
        }
    }

    /**
     * Shown by openMenuItem for type 12 when no user is logged in; the positive button goes to
     * Login and closes the right drawer, and the negative one only closes the dialog.
     */
    void showLoginDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getResources().getString(R.string.alert_login));
        dialog.setPositiveButton("\u0648\u0631\u0648\u062f", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(ActMain.this, Login.class);
                startActivity(intent);
                drawerLayout.closeDrawer(rightDrawer);
            }
        });
        dialog.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.create().show();
    }


    /**
     * Inflates the account popup once, 240 dp wide and as high as its content, with rows for
     * logout, profile edit and password change. Each row starts its action and then dismisses the
     * popup; the row texts use textTypeface and the icons materialTypeface, which initViews must
     * already have loaded.
     */
    private void setupPopupMenu(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dlg_menu_logout, null);
        popupMenu = new PopupWindow(popupView, (int) dpToPx(this, 240), RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupMenu.setTouchable(true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.setAnimationStyle(R.anim.fab_roll_from_right);
        RelativeLayout logoutLayout = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_logout);
        RelativeLayout editUserLayout = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_edituser);
        RelativeLayout chengePassLayout = (RelativeLayout) popupView.findViewById(R.id.dlg_menu_logout_rl_chengepass);
        TextView txtLogout = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_logout);
        TextView imgLogout = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_logout);

        TextView txtChengePass = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        TextView imgChengePass = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_chengepass);

        TextView txtEditUser = (TextView) popupView.findViewById(R.id.dlg_menu_logout_txt_edituser);
        TextView imgEditUser = (TextView) popupView.findViewById(R.id.dlg_menu_logout_img_edituser);
        txtLogout.setTypeface(textTypeface);
        imgLogout.setTypeface(materialTypeface);
        txtChengePass.setTypeface(textTypeface);
        imgChengePass.setTypeface(materialTypeface);
        txtEditUser.setTypeface(textTypeface);
        imgEditUser.setTypeface(materialTypeface);

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is shown before the popup closes; its positive button
                // performs the actual logout.
                showLogoutDialog();
                popupMenu.dismiss();
            }
        });
        editUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActMain.this, Act_CoustomEdit.class);
                startActivity(intent);
                popupMenu.dismiss();
            }
        });
        chengePassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActMain.this, Act_ChengePass.class);
                startActivity(intent);
                popupMenu.dismiss();
            }
        });


    }

    /**
     * The positive button clears the four stored login values, rebuilds both drawers and the
     * floating menu, requests the logout URL in the off-screen WebView and resets the login row
     * and arrow. The dialog has no negative button.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActMain.this);
        dialog.setMessage("\u062e\u0631\u0648\u062c \u0627\u0632 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc");
        dialog.setPositiveButton("\u062a\u0627\u0626\u06cc\u062f", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AppPrefs.putBoolean(ActMain.this, "pref_islogin", false);
                AppPrefs.putString(ActMain.this, "pref_infologin", "");
                AppPrefs.putString(ActMain.this, "pref_userlogin", "");
                AppPrefs.putString(ActMain.this, "pref_passlogin", "");
                // Rebuilding with the same modes and selectors drops rows whose loginRequired is
                // nonzero while F-register is on; category drawers already filled stay as they
                // are.
                loadRightDrawer(rightMode, rightSelector);
                loadLeftDrawer(leftMode, leftSelector);
                loadFabMenu(bottomMode);
                webView.loadUrl(ApiRequests.getLogoutUrl());
                loginText.setText(String.format("%s%s%s", "\u0648\u0631\u0648\u062f", "/", "\u062b\u0628\u062a \u0646\u0627\u0645"));
                updateLoginArrow();

                // pref_islogin was just set to false, so the inner check passes whenever
                // F-register is on and RegisterField reports login as enabled; the activity then
                // finishes and the splash screen starts with FLAG_ACTIVITY_CLEAR_TOP.
                if (FeatureFlags.isEnabled("F-register") && RegisterField.isLoginEnabled(ActMain.this)) {
                    if (!AppPrefs.getBoolean(ActMain.this, "pref_islogin", false)) {
                        finish();
                        Intent intent = new Intent(ActMain.this, ActSplash.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }


            }
        });

        dialog.create().show();

    }

    /**
     * On API 16 and up finishAffinity closes this activity and every activity below it in the task
     * with the same affinity; older versions finish only this one.
     */
    private void exitApp() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Shows the no-network message anchored on the drawer layout; its text view, found by the
     * Material snackbar_text id, gets the app font and is set right-to-left on API 17 and up.
     */
    private void showNoInternet() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.noAccessNet), Snackbar.LENGTH_SHORT);

        TextView tv = (TextView) snackbar
                .getView()
                .findViewById(R.id.snackbar_text);
        tv.setTypeface(textTypeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextDirection(View.TEXT_DIRECTION_RTL);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
    }

    /**
     * Rebuilds the right drawer for its mode: 1 and 2 filter menu items as loadFabMenu does, 3
     * fills categories once, and 4, 5 and 7 lock the drawer because the toolbar icon then
     * searches, exits or shares. Mode 6 also hides the icon, title and drawer, and any other mode
     * changes nothing.
     */
    private void loadRightDrawer(int mode, int selector) {
        rightMenuItems = new ArrayList<>();
        switch (mode) {
            case 1: {
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                for (Post item : dh.getMenuItems("menu=1")) {
                    if (item.getType() == 12 && FeatureFlags.isEnabled("F-wp-vip-account") == false) {
                        continue;
                    }
                    if (!FeatureFlags.isEnabled("F-register")) {
                        rightMenuItems.add(item);
                        continue;
                    }
                    if (item.loginRequired != 0 && !AppPrefs.getBoolean(context, "pref_islogin", false)) {
                        continue;
                    }
                    rightMenuItems.add(item);
                }
                dh.close();
                rightPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, rightMenuItems, selector);
                rightList.setAdapter(rightPostAdapter);
                // An empty list locks the drawer closed; no method in this class clears that lock
                // again.
                if (rightMenuItems.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;
            }
            case 2: {
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                for (Post item : dh.getMenuItems("menu=2")) {
                    if (item.getType() == 12 && FeatureFlags.isEnabled("F-wp-vip-account") == false) {
                        continue;
                    }
                    rightMenuItems.add(item);
                }
                dh.close();
                rightPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, rightMenuItems, selector);
                rightList.setAdapter(rightPostAdapter);
                if (rightMenuItems.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;
            }
            case 3: {
                // Category mode fills the list only while it is empty, so later resumes keep
                // whatever level the user navigated to; addAll keeps the list object created in
                // initDrawerAdapters.
                if (rightCategories.size() > 0) {
                    return;
                }
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                rightCategories.addAll(dh.getCategories("parent=0"));
                dh.close();
                rightAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightList.setAdapter(rightAdapter);
                if (rightCategories.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;
            }
            case 4:
                // Modes 4, 5 and 7 give the toolbar icon a direct action in setupActionBar, so the
                // drawer itself stays locked.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            case 6:
                // Mode 6 hides the toolbar icon and title for this side as well as the drawer;
                // INVISIBLE keeps the space they take.
                menuRightIcon.setVisibility(View.INVISIBLE);
                rightMenuTitle.setVisibility(View.INVISIBLE);
                rightDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            default:
                break;
        }
    }

    /**
     * Same rules as loadRightDrawer applied to the left drawer, with rows in the left-hand row
     * layout.
     */
    private void loadLeftDrawer(int mode, int selector) {
        leftMenuItems = new ArrayList<>();
        switch (mode) {
            case 1: {
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                for (Post item : dh.getMenuItems("menu=1")) {
                    if (item.getType() == 12 && FeatureFlags.isEnabled("F-wp-vip-account") == false) {
                        continue;
                    }
                    if (!FeatureFlags.isEnabled("F-register")) {
                        leftMenuItems.add(item);
                        continue;
                    }
                    if (item.loginRequired != 0 && !AppPrefs.getBoolean(context, "pref_islogin", false)) {
                        continue;
                    }
                    leftMenuItems.add(item);
                }
                dh.close();
                leftPostAdapter = new PostListAdapter(context, R.layout.list_appost_left, leftMenuItems, selector);
                leftList.setAdapter(leftPostAdapter);
                if (leftMenuItems.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;
            }
            case 2: {
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                for (Post item : dh.getMenuItems("menu=2")) {
                    if (item.getType() == 12 && FeatureFlags.isEnabled("F-wp-vip-account") == false) {
                        continue;
                    }
                    leftMenuItems.add(item);
                }
                dh.close();
                leftPostAdapter = new PostListAdapter(context, R.layout.list_appost_left, leftMenuItems, selector);
                leftList.setAdapter(leftPostAdapter);
                if (leftMenuItems.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;
            }
            case 3: {
                if (leftCategories.size() > 0) {
                    return;
                }
                DatabaseHelper dh = new DatabaseHelper(context);
                dh.open();
                leftCategories.addAll(dh.getCategories("parent=0"));
                dh.close();
                leftAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftList.setAdapter(leftAdapter);
                if (leftCategories.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;
            }
            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 6:
                leftMenuIcon.setVisibility(View.INVISIBLE);
                leftMenuTitle.setVisibility(View.INVISIBLE);
                leftDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            default:
                break;
        }
    }

    /**
     * Types 0 to 2 open a post, 3 a web page, 4 the dialer, 5 SMS, 6 search, 7 share, 8 exit, 9 a
     * category whose id is the link, 10 downloads, 11 the player, 12 orders (login needed), 13
     * favorites, 14 categories, and 15 the inbox. Any other type does nothing.
     */
    private void openMenuItem(List<Post> items, int position) {
        // position must be a valid index into items. The row's link serves as URL, phone number,
        // SMS number or category id depending on the type.
        int type = items.get(position).getType();
        boolean internetAvailable = NetworkUtils.isNetworkAvailable(context);
        String content = items.get(position).getLink();

        // Covers types 0 to 2 and any negative type. The post screen gets the id, the post
        // serialized by Post.toJson, parentList appPost and the comment count; afterwards the left
        // drawer is closed.
        if (type <= 2) {
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", items.get(position).getId());
            intent.putExtra("ext_json_post", Post.toJson(items.get(position)).toString());
            intent.putExtra("parentList", "appPost");
            intent.putExtra("commentCount", items.get(position).getCommentCount());
            startActivity(intent);
            drawerLayout.closeDrawer(leftDrawer);
        } else if (type == 3) {
            if (internetAvailable) {
                Intent intent = new Intent(getBaseContext(), Act_Webview.class);
                intent.putExtra(Act_Webview.EXTRA_URL, content);
                startActivity(intent);
            } else {
                showNoInternet();
            }
        } else if (type == 4) {
            // Dial and SMS only prefill the number from the link and need no network.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", content, null));
            startActivity(callIntent);
        } else if (type == 5) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", content, null));
            startActivity(smsIntent);
        } else if (type == 6) {
            if (internetAvailable) {
                Intent intent = new Intent(context, ActSearch.class);
                startActivity(intent);
            } else {
                showNoInternet();
            }
        } else if (type == 7) {
            shareApp();
        } else if (type == 8) {
            exitApp();
        } else if (type == 9) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, ActFilter.class);
                // The link is trimmed and passed as the category id string, sorted newest.
                intent.putExtra("cat_id", content.trim());
                intent.putExtra("sort", "newest");
                startActivity(intent);
            } else {
                showNoInternet();
            }
        } else if (type == 10) {
            Intent intent = new Intent(ActMain.this, Act_ListDown.class);
            startActivity(intent);
        } else if (type == 11) {
            Intent intent = new Intent(ActMain.this, Act_ListPlayer.class);
            startActivity(intent);
        } else if (type == 12) {
            // Orders need the stored login flag; without it the login dialog is offered instead.
            if (AppPrefs.getBoolean(ActMain.this, "pref_islogin", false)) {
                Intent intent = new Intent(ActMain.this, Act_InfoOrder.class);
                startActivity(intent);
            } else {
                showLoginDialog();
            }
        } else if (type == 13) {
            Intent intent = new Intent(ActMain.this, ActFav.class);
            startActivity(intent);
        } else if (type == 14) {
            Intent intent = new Intent(ActMain.this, ActCategory.class);
            startActivity(intent);
        } else if (type == 15) {
            Intent intent = new Intent(ActMain.this, ActMsgInbox.class);
            startActivity(intent);
        }
    }

    /**
     * Appends one full-width image banner a third of the screen width high with a 2 px top margin:
     * a 1080 px screen gives 360 px. A blank title hides the caption. Taps open the banner through
     * openLinkedItem, or show the offline toast when there is no network.
     */
    public void addImageBanner(Banner2 b) {
        View v = getLayoutInflater().inflate(R.layout.inflate_imageview, contentLayout, false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout ln = (RelativeLayout) v.findViewById(R.id.inflate_imageview_ln);

        lp.height = getScreenWidth() / 3;
        lp.setMargins(0, 2, 0, 0);
        ln.setLayoutParams(lp);
        ImageView img = (ImageView) v.findViewById(R.id.inflate_imageview_img);
        TextView txtSubtitle = (TextView) v.findViewById(R.id.inflate_imageview_txt);
        txtSubtitle.setTypeface(textTypeface);
        txtSubtitle.setText(b.getTitle());
        if (b.getTitle().trim().equals("")) {
            txtSubtitle.setVisibility(View.GONE);
        } else {
            txtSubtitle.setVisibility(View.VISIBLE);
        }
        img.setVisibility(View.VISIBLE);
        try {

            // Glide loads asynchronously, so the catch only covers errors raised while setting up
            // the request; a download failing later does not reach it.
            Glide.with(context)
                    .load(Post2.normalizeUrl(b.getImage())).into(img);


        } catch (Exception e) {
            img.setVisibility(View.INVISIBLE);
        }


        img.setOnClickListener(new ItemClickListener(this.context, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, Banner2 item) {
                if (!NetworkUtils.isNetworkAvailable(ActMain.this.context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                    return;
                }

                openLinkedItem(ActMain.this, item);
            }
        }, b));
        contentLayout.addView(v);
    }

    /**
     * Creates empty lists and adapters for both drawers so setupListeners and the category loaders
     * find non-null lists; the loaders later replace the adapters and, in modes 1 and 2, the
     * menu-item lists.
     */
    private void initDrawerAdapters(int idLeftMenu, int idRightmenu) {

        leftCategories = new ArrayList<>();
        leftAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);

        leftMenuItems = new ArrayList<>();
        leftPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, leftMenuItems, idLeftMenu);


        rightCategories = new ArrayList<>();
        rightAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);

        rightMenuItems = new ArrayList<>();
        rightPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, rightMenuItems, idRightmenu);

    }

    /**
     * Replaces the action bar's title with a custom view holding the title and two icon areas
     * whose colours, fonts and labels come from AppConfig. The icons are font glyphs decoded by
     * decodeIcon and drawn with iconTypeface. What each icon does on a tap depends on its drawer
     * mode, fixed here as final copies.
     */
    private void setupActionBar(int leftMode, int rightMode) {
        final int rightModeLast = rightMode;
        final int leftModeLast = leftMode;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);


        View view = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        // After setCustomView the view's parent is the support Toolbar, whose content insets are
        // cleared next so the custom view spans the whole bar.
        actionBar.setCustomView(view);
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);


        TextView txtTitle = (TextView) view.findViewById(R.id.textView_title_actionbar);
        txtTitle.setText(appSettings.getActionBarTitle());
        txtTitle.setTypeface(textTypeface);

        txtTitle.setTextSize(15);

        menuRightIcon = (TextView) view.findViewById(R.id.textview_menu_right_icon);
        rightMenuTitle = (TextView) view.findViewById(R.id.textView_menu_right_title);
        leftMenuIcon = (TextView) view.findViewById(R.id.textview_menu_left_icon);
        leftMenuTitle = (TextView) view.findViewById(R.id.textView_menu_left_title);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // each configured colour must be in a form it accepts, such as #RRGGBB.
        txtTitle.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        menuRightIcon.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        rightMenuTitle.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        leftMenuIcon.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        leftMenuTitle.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));


        leftMenuIcon.setTypeface(iconTypeface);
        menuRightIcon.setTypeface(iconTypeface);
        leftMenuTitle.setTypeface(textTypeface);
        rightMenuTitle.setTypeface(textTypeface);
        rightMenuTitle.setText(appSettings.getMnrtiText());
        leftMenuTitle.setText(appSettings.getMnlTitle());

        leftMenuIcon.setText(decodeIcon(appSettings.getMnlicText()));
        menuRightIcon.setText(decodeIcon(appSettings.getMnricText()));


        LinearLayout leftIconLayout = (LinearLayout) view.findViewById(R.id.linearLayout_left_icon);
        LinearLayout rightIconLayout = (LinearLayout) view.findViewById(R.id.linearLayout_right_icon);
        view.setBackgroundColor(Color.parseColor(appSettings.getActionBarBgColor()));
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor(appSettings.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(colorDrawable);
        drawerLayout.setBackgroundColor(Color.parseColor(appSettings.getMainBgColor()));

        leftIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in order: an empty list in modes 1 and 2, or empty categories in mode
                // 3, only locks the drawer; 4 searches, 5 exits and 7 shares; the remaining modes
                // 1 to 3 toggle the left drawer, first closing the right one if it is open. Mode 6
                // falls through every branch.
                if (leftMenuItems.size() == 0 && (leftModeLast == 1 || leftModeLast == 2)) {


                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else if (leftCategories.size() == 0 && leftModeLast == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else if (leftModeLast == 4) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, ActSearch.class);
                        startActivity(intent);
                    } else {
                        showNoInternet();
                    }
                } else if (leftModeLast == 5) {
                    exitApp();
                } else if (leftModeLast == 7) {
                    shareApp();
                } else if (leftModeLast > 0 && leftModeLast < 4) {

                    if (drawerLayout.isDrawerOpen(rightDrawer)) {
                        drawerLayout.closeDrawer(rightDrawer);
                        drawerLayout.openDrawer(leftDrawer);
                    } else if (!drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.openDrawer(leftDrawer);

                    } else if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);

                    }
                }
            }
        });
        rightIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the left icon's handler with the two drawers swapped.
                if (rightMenuItems.size() == 0 && (rightModeLast == 1 || rightModeLast == 2)) {


                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else if (rightCategories.size() == 0 && rightModeLast == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else if (rightModeLast == 4) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, ActSearch.class);
                        startActivity(intent);
                    } else {
                        showNoInternet();
                    }
                } else if (rightModeLast == 5) {
                    exitApp();
                } else if (rightModeLast == 7) {
                    shareApp();
                } else if (rightModeLast > 0 && rightModeLast < 4) {
                    if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                        drawerLayout.openDrawer(rightDrawer);
                    } else if (!drawerLayout.isDrawerOpen(rightDrawer)) {
                        drawerLayout.openDrawer(rightDrawer);

                    } else if (drawerLayout.isDrawerOpen(rightDrawer)) {
                        drawerLayout.closeDrawer(rightDrawer);

                    }
                }
            }
        });


    }


    /**
     * Appends a square block, as high as the screen is wide, with four image slots filled from
     * entries 0 to 3 of the list. Each slot hides a blank caption, turns invisible if setting up
     * the Glide load throws, and opens its banner through openLinkedItem unless offline, when a
     * toast is shown instead.
     */
    public void addFourBanners(List<Banner2> banners) {

        View v = getLayoutInflater().inflate(R.layout.inflate_baner_main, contentLayout, false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.height = getScreenWidth();


        lp.setMargins(0, 2, 0, 0);

        LinearLayout ln = (LinearLayout) v.findViewById(R.id.inflate_baner_main_lnmain);
        ln.setLayoutParams(lp);

        TextView txtSubtitle1 = (TextView) v.findViewById(R.id.inflate_baner_main_txt1);
        txtSubtitle1.setTypeface(textTypeface);
        txtSubtitle1.setText(banners.get(0).getTitle());
        if (banners.get(0).getTitle().trim().equals("")) {
            txtSubtitle1.setVisibility(View.GONE);
        } else {
            txtSubtitle1.setVisibility(View.VISIBLE);
        }
        ImageView img1 = (ImageView) v.findViewById(R.id.inflate_baner_main_img1);
        img1.setVisibility(View.VISIBLE);
        try {
            Glide.with(context)
                    .load(Post2.normalizeUrl(banners.get(0).getImage())).into(img1);


        } catch (Exception e) {
            img1.setVisibility(View.INVISIBLE);
        }
        img1.setOnClickListener(new ItemClickListener(context, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, Banner2 item) {
                if (!NetworkUtils.isNetworkAvailable(ActMain.this.context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                    return;
                }

                openLinkedItem(ActMain.this, item);
            }
        }, banners.get(0)));


        TextView txtSubtitle2 = (TextView) v.findViewById(R.id.inflate_baner_main_txt2);
        txtSubtitle2.setTypeface(textTypeface);
        txtSubtitle2.setText(banners.get(1).getTitle());
        if (banners.get(1).getTitle().trim().equals("")) {
            txtSubtitle2.setVisibility(View.GONE);
        } else {
            txtSubtitle2.setVisibility(View.VISIBLE);
        }
        ImageView img2 = (ImageView) v.findViewById(R.id.inflate_baner_main_img2);
        img2.setVisibility(View.VISIBLE);
        try {
            Glide.with(context)
                    .load(Post2.normalizeUrl(banners.get(1).getImage())).into(img2);


        } catch (Exception e) {
            img2.setVisibility(View.INVISIBLE);
        }
        img2.setOnClickListener(new ItemClickListener(context, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, Banner2 item) {

                if (!NetworkUtils.isNetworkAvailable(ActMain.this.context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                    return;
                }
                openLinkedItem(ActMain.this, item);
            }
        }, banners.get(1)));

        TextView txtSubtitle3 = (TextView) v.findViewById(R.id.inflate_baner_main_txt3);
        txtSubtitle3.setTypeface(textTypeface);
        txtSubtitle3.setText(banners.get(2).getTitle());
        if (banners.get(2).getTitle().trim().equals("")) {
            txtSubtitle3.setVisibility(View.GONE);
        } else {
            txtSubtitle3.setVisibility(View.VISIBLE);
        }
        ImageView img3 = (ImageView) v.findViewById(R.id.inflate_baner_main_img3);
        img3.setVisibility(View.VISIBLE);
        try {
            Glide.with(context)
                    .load(Post2.normalizeUrl(banners.get(2).getImage())).into(img3);


        } catch (Exception e) {
            img3.setVisibility(View.INVISIBLE);
        }
        img3.setOnClickListener(new ItemClickListener(context, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, Banner2 item) {
                if (!NetworkUtils.isNetworkAvailable(ActMain.this.context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                    return;
                }
                openLinkedItem(ActMain.this, item);
            }
        }, banners.get(2)));


        TextView txtSubtitle4 = (TextView) v.findViewById(R.id.inflate_baner_main_txt4);
        txtSubtitle4.setTypeface(textTypeface);
        txtSubtitle4.setText(banners.get(3).getTitle());
        if (banners.get(3).getTitle().equals("")) {
            txtSubtitle4.setVisibility(View.GONE);
        } else {
            txtSubtitle4.setVisibility(View.VISIBLE);
        }
        ImageView img4 = (ImageView) v.findViewById(R.id.inflate_baner_main_img4);
        img4.setVisibility(View.VISIBLE);
        try {
            Glide.with(context)
                    .load(Post2.normalizeUrl(banners.get(3).getImage())).into(img4);


        } catch (Exception e) {
            img4.setVisibility(View.INVISIBLE);
        }
        img4.setOnClickListener(new ItemClickListener(context, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, Banner2 item) {
                if (!NetworkUtils.isNetworkAvailable(ActMain.this.context)) {
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                    return;
                }
                openLinkedItem(ActMain.this, item);
            }
        }, banners.get(3)));

        contentLayout.addView(v);
    }

    /**
     * Adds a titled row with a "more" button and a grid of posts loaded from the server,
     * falling back to the local database when the request fails.
     */
    public void addGridBanner(final Banner2 b) {
        // The banner value is JSON with a filter object holding optional cat_id, tag and post_id,
        // plus a sort key at top level. A parse failure leaves the empty defaults; block then
        // stays empty, so the later block.getString("sort") throws and the request goes out
        // without its parameters.
        JSONObject block = new JSONObject();
        JSONArray tag = new JSONArray();
        JSONArray id = new JSONArray();
        String cat = "";
        try {
            block = new JSONObject(b.getValue());
            JSONObject filter = block.getJSONObject("filter");
            if (!filter.isNull("cat_id"))
                cat = filter.getString("cat_id");
            if (!filter.isNull("tag"))
                tag = filter.getJSONArray("tag");
            if (!filter.isNull("post_id"))
                id = filter.getJSONArray("post_id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        View v = getLayoutInflater().inflate(R.layout.inflate_liner, contentLayout, false);
        Button more = (Button) v.findViewById(R.id.inflate_liner_btnmore);
        // The raw JSON is kept as the button's tag so the click handler can parse it again at tap
        // time.
        more.setTag(b.getValue());
        more.setText("\u0628\u06cc\u0634\u062a\u0631");
        more.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        more.setTypeface(textTypeface);
        more.setTextColor(Color.parseColor(appSettings.getActionBarBgColor()));
        // The chevron icon is drawn only on API 21 and up; older versions show the text alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IconDrawable iconDrawable = IconDrawable.with(ActMain.this);

            iconDrawable.color(appSettings.getActionBarBgColor());
            iconDrawable.icon(R.drawable.ic_chevron_left_black_24dp);
            iconDrawable.tint();
            more.setCompoundDrawablesWithIntrinsicBounds(iconDrawable.build(), null, null, null);
        }

        TextView txtSubtitle2 = (TextView) v.findViewById(R.id.inflate_liner_txt);
        txtSubtitle2.setText(String.valueOf(b.getTitle()));
        txtSubtitle2.setTextColor(Color.parseColor(appSettings.getActionBarBgColor()));
        txtSubtitle2.setTypeface(textTypeface);
        more.setOnClickListener(new ItemClickListener(this.context, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, Banner2 item) {
                String blockValue = "";
                JSONObject block = new JSONObject();
                JSONArray tag = new JSONArray();
                JSONArray id = new JSONArray();
                String cat = "";
                String sort = "";
                // Re-parses the stored JSON on each tap; a missing sort becomes an empty string,
                // and tag and post ids reach the filter screen as JSON array text, [] when absent.
                blockValue = (String) view.getTag();
                try {
                    block = new JSONObject(blockValue);
                    JSONObject filter = block.getJSONObject("filter");
                    if (!block.isNull("sort"))
                        sort = block.getString("sort");
                    if (!filter.isNull("cat_id"))
                        cat = filter.getString("cat_id");
                    if (!filter.isNull("tag"))
                        tag = filter.getJSONArray("tag");
                    if (!filter.isNull("post_id"))
                        id = filter.getJSONArray("post_id");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", cat);
                intent.putExtra("sort", sort);
                intent.putExtra("tag", tag.toString());
                intent.putExtra("ids_post", id.toString());
                startActivity(intent);
            }
        }, b));
        contentLayout.addView(v);

        View recyclerLayout = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView recyclerView = (RecyclerView) recyclerLayout.findViewById(R.id.inflate_recyclerview_reclist);
        recyclerView.addItemDecoration(new SpacingItemDecoration(4, 4, 4, 4));
        // Focus and nested scrolling are turned off for the grid inside the outer scroll view; its
        // height is later expanded to fit every row.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        ProgressBar progressBar = (ProgressBar) recyclerLayout.findViewById(R.id.inflate_recyclerview_pview);
        // Starts with an empty adapter, so the row shows only the progress bar until one of the
        // callbacks runs.
        PostOneAdapter2 adapter = new PostOneAdapter2(context, R.layout.cell_adp_main_post2, new ArrayList<>());
        recyclerView.setLayoutManager(new GridLayoutManager(this, getColumnCount()));
        recyclerView.setAdapter(adapter);
        contentLayout.addView(recyclerLayout);

        HttpTask task = new HttpTask(this, ApiRequests.getPostsUrl(), "POST");
        try {
            JSONArray cats = new JSONArray();
            // A blank category id sends an empty category array rather than one holding an empty
            // string.
            if (!cat.trim().equals("")) {
                cats.put(cat);
            }
            // block.getString("sort") throws when the block has no sort key; the catch then leaves
            // the task without parameters.
            task.setParams(ApiRequests.getFilterParams(tag, "", id, cats, "", block.getString("sort"), 0, 10));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The ViewHolder travels with the task and comes back as tagObject in both callbacks, so
        // each callback works on this block's views only.
        task.setTag(new HttpTask.ViewHolder(progressBar, recyclerView, adapter));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object tagObject, String result, int code) {
                // On HTTP 200 the body must also carry status 1; otherwise, or when it is not
                // JSON, a toast is shown and the empty adapter stays. Posts that pass are saved to
                // the local database, which the offline fallback below reads.
                if (code == 200) {
                    HttpTask.ViewHolder views = (HttpTask.ViewHolder) tagObject;
                    views.progressBar.setVisibility(View.GONE);
                    try {
                        if (new JSONObject(result).getInt("status") != 1) {
                            Toast.makeText(context, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<Post2> list = ApiResponseParser.parsePostList(context, result);
                    DatabaseHelper dh = new DatabaseHelper(context);
                    dh.open();
                    dh.savePosts(list);
                    dh.close();
                    // A new adapter and layout manager replace the placeholders, and views.adapter
                    // is updated so the holder points at the adapter on screen.
                    views.adapter = new PostOneAdapter2(ActMain.this, R.layout.cell_adp_main_post2, list);
                    GridLayoutManager manager = new GridLayoutManager(ActMain.this, getColumnCount());
                    views.recyclerView.setLayoutManager(manager);
                    // grow the list to fit all rows, 8px spacing per row
                    double ceil = Math.ceil((float) list.size() / getColumnCount());
                    ViewGroup.LayoutParams layoutParams = views.recyclerView.getLayoutParams();
                    double height = views.recyclerView.getLayoutParams().height;
                    // The layout height is taken as one row: if it were 300 px, 10 posts in 2
                    // columns make 5 rows and 300 × 5 + 5 × 8 = 1540 px; in 3 columns they make 4
                    // rows and 1232 px.
                    layoutParams.height = (int) (height * ceil + ceil * 8.0);
                    views.recyclerView.setAdapter(views.adapter);
                    views.recyclerView.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                        @Override
                        public void onItemClickWithItems(View view, int position, List<Post2> items) {
                            // Each tap opens the post with its JSON from Post2.toJson, parentList
                            // mainPost and its comment count; the click listener is given the same
                            // list as the adapter, so positions line up.
                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("ext_json_post", Post2.toJson(items.get(position)).toString());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", items.get(position).getCommentCount());
                            startActivity(intent);
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                        }
                    }, list));
                } else {
                    Toast.makeText(context, String.format("%s %s", getResources().getString(R.string.internet_error), String.valueOf(code)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onError(Object tagObject, Exception e, int code) {
                int count = 0;
                // Code 1000 is the one failure answered from the local database; any other code
                // only shows a toast with the code.
                if (code == 1000) {
                    HttpTask.ViewHolder views = (HttpTask.ViewHolder) tagObject;
                    views.progressBar.setVisibility(View.GONE);
                    List list = new ArrayList<>();
                    int catId;
                    try {
                        catId = Integer.parseInt(new JSONObject(b.getValue()).getJSONObject("filter").getString("cat_id"));
                    } catch (JSONException | NumberFormatException e4) {
                        e4.printStackTrace();
                        // A category id that cannot be read, or an empty one, falls back to 0.
                        catId = 0;
                    }
                    // Gathers the category and all of its sub-categories: for category 5 with
                    // sub-categories 7 and 9 the id list is 7,9,5, matched against
                    // term_taxonomy_id.
                    Iterator iterator = DatabaseHelper.getAllSubCategories(catId, context).iterator();
                    String ids = "";
                    while (iterator.hasNext()) {
                        ids = ids + String.valueOf(((Category) iterator.next()).getId()) + ",";
                    }
                    String idList = ids + String.valueOf(catId);
                    DatabaseHelper dh = new DatabaseHelper(context);
                    dh.open();
                    List relations = dh.getTermRelations("term_taxonomy_id in (" + idList + ")");
                    // At most the first 10 relations are used, one post query each; a post linked
                    // to two of the listed categories has two relations and is added once per
                    // relation.
                    for (; count < 10 && count < relations.size(); count++) {
                        list.addAll(dh.getPosts("post_id = " + ((TermRelation) relations.get(count)).getPostId()));
                    }
                    dh.close();
                    views.adapter = new PostOneAdapter2(ActMain.this, R.layout.cell_adp_main_post2, list);
                    GridLayoutManager manager = new GridLayoutManager(ActMain.this, getColumnCount());
                    views.recyclerView.setLayoutManager(manager);
                    // grow the list to fit all rows, 8px spacing per row
                    double ceil = Math.ceil((float) list.size() / getColumnCount());
                    ViewGroup.LayoutParams layoutParams = views.recyclerView.getLayoutParams();
                    double height = views.recyclerView.getLayoutParams().height;
                    layoutParams.height = (int) (height * ceil + ceil * 8.0);
                    views.recyclerView.setAdapter(views.adapter);
                    views.recyclerView.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                        @Override
                        public void onItemClickWithItems(View view, int position, List<Post2> items) {
                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("ext_json_post", Post2.toJson(items.get(position)).toString());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", items.get(position).getCommentCount());
                            startActivity(intent);
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                        }
                    }, list));
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Adds a titled row with a "more" button and a horizontal list of posts loaded from the server,
     * falling back to the local database when the request fails.
     */
    public void addLinerBanner(final Banner2 b) {
        // Follows addGridBanner for parsing, header and request, but shows the posts in a
        // horizontal list with spacing on the sides only and computes no height. Server results
        // are also appended to loadedPosts, and the offline fallback stops after 6 relations
        // instead of 10.
        JSONObject block = new JSONObject();
        JSONArray tag = new JSONArray();
        JSONArray id = new JSONArray();
        String cat = "";
        try {
            block = new JSONObject(b.getValue());
            JSONObject filter = block.getJSONObject("filter");
            if (!filter.isNull("cat_id"))
                cat = filter.getString("cat_id");
            if (!filter.isNull("tag"))
                tag = filter.getJSONArray("tag");
            if (!filter.isNull("post_id"))
                id = filter.getJSONArray("post_id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        View v = getLayoutInflater().inflate(R.layout.inflate_liner, contentLayout, false);
        Button more = (Button) v.findViewById(R.id.inflate_liner_btnmore);
        more.setTag(b.getValue());
        more.setText("\u0628\u06cc\u0634\u062a\u0631");
        more.setTypeface(textTypeface);
        more.setTextColor(Color.parseColor(appSettings.getActionBarBgColor()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IconDrawable iconDrawable = IconDrawable.with(ActMain.this);

            iconDrawable.color(appSettings.getActionBarBgColor());
            iconDrawable.icon(R.drawable.ic_chevron_left_black_24dp);
            iconDrawable.tint();
            more.setCompoundDrawablesWithIntrinsicBounds(iconDrawable.build(), null, null, null);


        }


        TextView txtSubtitle2 = (TextView) v.findViewById(R.id.inflate_liner_txt);
        txtSubtitle2.setText(String.valueOf(b.getTitle()));
        txtSubtitle2.setTextColor(Color.parseColor(appSettings.getActionBarBgColor()));

        txtSubtitle2.setTypeface(textTypeface);
        more.setOnClickListener(new ItemClickListener(this.context, new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, Banner2 item) {
                String blockValue = "";
                JSONObject block = new JSONObject();
                JSONArray tag = new JSONArray();
                JSONArray id = new JSONArray();
                String cat = "";
                String sort = "";
                blockValue = (String) view.getTag();
                try {
                    block = new JSONObject(blockValue);
                    JSONObject filter = block.getJSONObject("filter");
                    if (!block.isNull("sort"))
                        sort = block.getString("sort");
                    if (!filter.isNull("cat_id"))
                        cat = filter.getString("cat_id");
                    if (!filter.isNull("tag"))
                        tag = filter.getJSONArray("tag");
                    if (!filter.isNull("post_id"))
                        id = filter.getJSONArray("post_id");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", cat);
                intent.putExtra("sort", sort);
                intent.putExtra("tag", tag.toString());
                intent.putExtra("ids_post", id.toString());
                startActivity(intent);
            }
        }, b));
        contentLayout.addView(v);

        View recyclerLayout = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView recyclerView = (RecyclerView) recyclerLayout.findViewById(R.id.inflate_recyclerview_reclist);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(4, 4, 0, 0));
        recyclerView.setFocusable(false);
        ProgressBar progressBar = (ProgressBar) recyclerLayout.findViewById(R.id.inflate_recyclerview_pview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        PostOneAdapter2 adapter = new PostOneAdapter2(context, R.layout.cell_adp_main_post, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        contentLayout.addView(recyclerLayout);

        HttpTask task = new HttpTask(this, ApiRequests.getPostsUrl(), "POST");
        try {
            JSONArray cats = new JSONArray();
            if (!cat.trim().equals("")) {
                cats.put(cat);
            }
            task.setParams(ApiRequests.getFilterParams(tag, "", id, cats, "", block.getString("sort"), 0, 10));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        task.setTag(new HttpTask.ViewHolder(progressBar, recyclerView, adapter));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object tagObject, String result, int code) {
                if (code == 200) {
                    HttpTask.ViewHolder views = (HttpTask.ViewHolder) tagObject;
                    views.progressBar.setVisibility(View.GONE);
                    try {
                        if (new JSONObject(result).getInt("status") != 1) {
                            Toast.makeText(context, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<Post2> list = ApiResponseParser.parsePostList(context, result);
                    // Appended, not replaced, so several horizontal blocks add up in one list.
                    loadedPosts.addAll(list);
                    DatabaseHelper dh = new DatabaseHelper(context);
                    dh.open();
                    dh.savePosts(list);
                    dh.close();
                    PostOneAdapter2 postAdapter = views.adapter = new PostOneAdapter2(context, R.layout.cell_adp_main_post, list);
                    views.recyclerView.setAdapter(postAdapter);
                    views.recyclerView.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                        @Override
                        public void onItemClickWithItems(View view, int position, List<Post2> items) {
                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("ext_json_post", Post2.toJson(items.get(position)).toString());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", items.get(position).getCommentCount());
                            startActivity(intent);
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                        }
                    }, list));
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onError(Object tagObject, Exception e, int code) {
                int count = 0;
                if (code == 1000) {
                    HttpTask.ViewHolder views = (HttpTask.ViewHolder) tagObject;
                    views.progressBar.setVisibility(View.GONE);
                    List list = new ArrayList<>();
                    int catId;
                    try {
                        catId = Integer.parseInt(new JSONObject(b.getValue()).getJSONObject("filter").getString("cat_id"));
                    } catch (JSONException | NumberFormatException e4) {
                        e4.printStackTrace();
                        catId = 0;
                    }
                    Iterator iterator = DatabaseHelper.getAllSubCategories(catId, context).iterator();
                    String ids = "";
                    while (iterator.hasNext()) {
                        ids = ids + String.valueOf(((Category) iterator.next()).getId()) + ",";
                    }
                    String idList = ids + String.valueOf(catId);
                    DatabaseHelper dh = new DatabaseHelper(context);
                    dh.open();
                    List relations = dh.getTermRelations("term_taxonomy_id in (" + idList + ")");
                    for (; count < 6 && count < relations.size(); count++) {
                        list.addAll(dh.getPosts("post_id = " + ((TermRelation) relations.get(count)).getPostId()));
                    }
                    dh.close();
                    PostOneAdapter2 postAdapter = views.adapter = new PostOneAdapter2(context, R.layout.cell_adp_main_post, list);
                    views.recyclerView.setAdapter(postAdapter);
                    views.recyclerView.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                        @Override
                        public void onItemClickWithItems(View view, int position, List<Post2> items) {
                            Intent intent = new Intent(context, ActViewPost.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("ext_json_post", Post2.toJson(items.get(position)).toString());
                            intent.putExtra("parentList", "mainPost");
                            intent.putExtra("commentCount", items.get(position).getCommentCount());
                            startActivity(intent);
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                        }
                    }, list));
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Static so any Context can open a banner target: link type 1 opens the post whose numeric id
     * is the value, 2 the filter screen with the value as category, newest sort and empty tag and
     * id arrays, 3 the web screen with the value as URL; other types do nothing. A non-numeric
     * value with type 1 makes Integer.parseInt throw NumberFormatException.
     */
    public static void openLinkedItem(Context ctx, Banner2 b) {
        if (b.getLinkType() == 1) {
            // post
            Intent intent = new Intent(ctx, ActViewPost.class);
            intent.putExtra("id", Integer.parseInt(b.getValue()));
            intent.putExtra("parentList", "notification");
            ctx.startActivity(intent);
        } else if (b.getLinkType() == 2) {
            // category
            JSONArray tag = new JSONArray();
            JSONArray id = new JSONArray();
            String cat = b.getValue();
            String sort = "newest";

            Intent intent = new Intent(ctx, ActFilter.class);
            intent.putExtra("cat_id", cat);
            intent.putExtra("sort", sort);
            intent.putExtra("tag", tag.toString());
            intent.putExtra("ids_post", id.toString());
            ctx.startActivity(intent);
        } else if (b.getLinkType() == 3) {

            Intent intent = new Intent(ctx, Act_Webview.class);
            intent.putExtra(Act_Webview.EXTRA_URL, b.getValue());
            ctx.startActivity(intent);
        }
    }


    /**
     * Finds the views, loads the icon fonts from assets and applies the floating-menu and drawer
     * settings from AppConfig; it must run right after setContentView, before anything that uses
     * these views or typefaces. fabLabel becomes the menu button's label and fabMode decides
     * whether the toggle animation is built.
     */
    private void initViews(String fabLabel, int fabMode) {
        // Created in code with JavaScript and DOM storage enabled and not attached to any layout
        // here; showLogoutDialog uses it to request the logout URL.
        webView = new AdvancedWebView(context);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setPluginState(WebSettings.PluginState.ON);
        s.setAllowFileAccess(true);
        s.setJavaScriptCanOpenWindowsAutomatically(false);

        s.setDefaultTextEncodingName("utf-8");
        s.setUseWideViewPort(true);

        scrollView = findViewById(R.id.act_main_content_scroll);
        contentLayout = findViewById(R.id.act_main_content_lnmain);
        drawerLayout = findViewById(R.id.main_drawer_layout);
        pagerContainer = findViewById(R.id.act_main_content_rl_pager);
        // The slider frame is half as high as the screen is wide.
        pagerContainer.getLayoutParams().height = getHalfScreenWidth();
        viewPager = findViewById(R.id.act_main_content_pager);
        pagerIndicator = findViewById(R.id.indicator);
        // Three asset fonts: fontawesome-webfont for the toolbar icons, material.ttf for the
        // drawer back arrows, and material2.ttf for the login row and popup icons.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface backTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        materialTypeface = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        drawerLayout = findViewById(R.id.main_drawer_layout);
        fabMenu = findViewById(R.id.fab_search);


        fabMenu.setMenuButtonColorNormal(Color.parseColor(appSettings.getSearchIconColor()));

        fabMenu.setMenuButtonColorPressed(Color.parseColor(appSettings.getSearchIconColor()));
        fabMenu.setClosedOnTouchOutside(true);

        // custom icon for the fab menu button
        menuIconDrawable = new ToolbarIconBuilder.ToolbarIconBuilderStep(context, decodeIcon(appSettings.getSearchIconCode()), R.color.white).build();
        fabMenu.getMenuIconView().setImageDrawable(menuIconDrawable);
        // Modes 1 to 3 open a menu and get the icon toggle animation; modes 4 and up act on the
        // button directly and skip it.
        if (fabMode < 4)
            setupMenuIconAnimation();
        fabMenu.setMenuButtonLabelText(fabLabel);
        // Hidden at once without animation, then shown with animation 400 ms later, so the button
        // appears after the screen does.
        fabMenu.hideMenuButton(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.showMenuButton(true);

            }
        }, 4 * 100);
        // Must follow the fabMenu lookup; hideFab and showFab also read this stored value.
        fabPosition = appSettings.getSearchPosition();
        setFabPosition(fabPosition);
        leftDrawer = findViewById(R.id.relativeLayout_left);
        leftList = findViewById(R.id.drawer_list_left);
        leftBackIcon = findViewById(R.id.textView_list_back_left);
        // Back arrows use material.ttf at 35 sp with the material_right glyph and stay hidden
        // until a sub-level is shown.
        leftBackIcon.setTextSize(35);
        leftBackIcon.setTypeface(backTypeface);
        leftBackIcon.setText(getString(R.string.material_right));
        leftBackIcon.setVisibility(View.GONE);
        footerLeft = findViewById(R.id.textView_list_footer_left);
        footerLeft.setTypeface(textTypeface);
        footerLeft.setVisibility(View.GONE);
        rightDrawer = findViewById(R.id.relativeLayout_right);
        rightList = findViewById(R.id.drawer_list_right);
        rightBackIcon = findViewById(R.id.textView_back_list_right);
        rightBackIcon.setTextSize(35);

        menuBar = findViewById(R.id.menu_rl_bar);
        menuBar.setBackgroundColor(Color.parseColor(appSettings.getActionBarBgColor()));


        // The login row is shown only while the F-register feature flag is on; its views are still
        // set up either way.
        if (FeatureFlags.isEnabled("F-register")) {
            menuBar.setVisibility(View.VISIBLE);
        } else {
            menuBar.setVisibility(View.GONE);

        }
        loginLayout = findViewById(R.id.menu_rl_login);
        loginText = findViewById(R.id.menu_txt_login);
        loginText.setTypeface(textTypeface);

        loginIcon = findViewById(R.id.menu_img_login);
        loginIcon.setTypeface(materialTypeface);

        loginArrow = findViewById(R.id.menu_img_point);
        loginArrow.setTypeface(materialTypeface);

        rightBackIcon.setTypeface(backTypeface);
        rightBackIcon.setText(getString(R.string.material_right));
        rightBackIcon.setVisibility(View.GONE);
        footerRight = findViewById(R.id.textView_list_footer_right);
        footerRight.setTypeface(textTypeface);
        footerRight.setVisibility(View.GONE);

    }


}
