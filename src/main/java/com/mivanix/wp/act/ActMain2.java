/*
 * Main screen. The layout is a scrolling page with an auto-advancing image slider above a paged
 * post list, plus two side drawers, a floating action menu, banner ads and a login bar with a user
 * popup. The config values read in onCreate choose what each drawer, each action-bar icon and the
 * floating menu do, and which list style is used. onCreate finds the views, builds the adapters
 * and action bar, wires the listeners and requests the first page. onResume rebuilds both drawers
 * and the floating menu from the local database each time, so login changes show up. Every post
 * adapter shares the single posts list, and pageIndex with the static loadBlocked flag controls
 * when the next page is requested.
 */
package com.mivanix.wp.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.github.clans.fab.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.CategoryAdapter;
import com.mivanix.wp.adapter.FragmentAdapter;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.adapter.PostFiveAdapter;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostListAdapter;
import com.mivanix.wp.adapter.PostOneAdapter;
import com.mivanix.wp.adapter.PostSevenAdapter;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.adapter.PostTwoAdapter;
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
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.SpacingItemDecoration;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.inbox.ActMsgInbox;
import com.mivanix.wp.pref.AppPrefs;
import com.mivanix.wp.share.ApkSharer;
import com.mivanix.wp.model.PagerItem;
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
import com.squareup.picasso.Target;

import im.delight.android.webview.AdvancedWebView;

import ir.talriza.client.AdListener;
import ir.talriza.client.AdView;
import ir.talriza.client.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMain2 extends AppCompatActivity {
    private Context context;
    private DrawerLayout drawerLayout;
    private RelativeLayout leftDrawerPanel, rightDrawerPanel;
    private ToolbarIconBuilder menuIcon;
    private CategoryAdapter leftCatAdapter, rightCatAdapter;
    /**
     * Each list holds the level of the category tree a drawer is showing. The drawer click and
     * back handlers swap in new list objects, so they build a fresh adapter each time instead of
     * notifying the old one.
     */
    private List<Category> leftCategories, rightCategories, fabCategories;
    /**
     * The fill methods and loadMenuItems replace these lists on every call. Click handlers
     * therefore look items up by position in whichever list is current.
     */
    private List<Post> leftPosts, rightPosts, fabMenuPosts;
    private FloatingActionMenu fabMenu;
    private Snackbar loadingSnackbar;
    private PostListAdapter rightPostAdapter, leftPostAdapter;
    /**
     * setupPostList creates only the adapter for the configured style, so the other fields stay
     * null. The field suffix follows the style number, not the class: style 2 uses
     * PostThreeAdapter, style 3 PostTwoAdapter, style 4 PostSixAdapter and style 5
     * PostFourAdapter.
     */
    private PostOneAdapter listAdapterStyle1;
    private PostTwoAdapter listAdapterStyle3;
    private PostThreeAdapter listAdapterStyle2;
    private PostFourAdapter listAdapterStyle5;
    private PostSixAdapter listAdapterStyle4;
    private PostSevenAdapter staggeredAdapterStyle7;
    private PostEightAdapter listAdapterStyle8;
    private PostFiveAdapter gridAdapterStyle6;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * Created when the activity is constructed and used to delay showing the floating menu button
     * after setup.
     */
    private Handler handler = new Handler();
    /**
     * fabPosition comes from config and runs from 1 to 5. setFabLayout, hideFab and showFab all
     * branch on it, so a new position value must be handled in all three.
     */
    private int postListStyle, fabPosition, leftMenuType, rightMenuType, fabMenuType;
    /**
     * posts is the one list handed to whichever post adapter is active. loadPosts appends each new
     * page to it, and the offline paths replace its contents with cached rows. fetchedPosts holds
     * only the latest page, and that page is what gets written to the database.
     */
    private List<Post2> posts = new ArrayList<>(), fetchedPosts = new ArrayList<>();
    private RecyclerView postRecycler;
    private NestedScrollView contentScroll;
    private LinearLayout contentLayout;
    private RelativeLayout pagerContainer;
    private ViewPager viewPager;
    private ViewPagerIndicator pagerIndicator;
    /**
     * The timer runs SlideTimerTask on its own thread. startSlideTimer replaces it and onDestroy
     * cancels it.
     */
    private Timer slideTimer;
    /**
     * Each page selection, swiped or timed, records the page and restarts the four-second timer. A
     * manual swipe therefore pushes the next automatic advance a full period away.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentSlide = position;
            startSlideTimer(4);

        }

        @Override
        public void onPageScrollStateChanged(int newState) {
        }


        public void onPageScrolled(int position, float positionOffset,
                      int positionOffsetPixels) {

        }
    };
    /**
     * Index of the page the next timer tick will show. SlideTimerTask increments it after each
     * tick and wraps it to 0 once it passes the last slide.
     */
    int currentSlide = 0;
    /**
     * Set by setupSlider. SlideTimerTask uses its size to wrap the slide counter.
     */
    List<PagerItem> sliderItems;
    private ListView leftDrawerList, rightDrawerList;
    private ProgressBar progressBar;
    private TextView leftMenuTitle, rightMenuTitle;
    private TextView rightBackIcon, leftBackIcon, rightMenuIcon, leftMenuIcon;
    private TextView rightFooter, leftFooter;
    private Typeface appFont, fontAwesome, materialFont2;
    /**
     * Built in setupWebAndViews but never added to the layout. Logout uses it to request the
     * logout URL.
     */
    AdvancedWebView webView;
    RelativeLayout menuBar, loginLayout;
    TextView loginText, loginIcon, pointIcon;
    /**
     * Built by setupUserPopup at the end of setupListeners and anchored to the login bar.
     */
    PopupWindow userPopup;
    /**
     * Passed as the style argument to every PostListAdapter the drawers create.
     */
    int leftMenuMode = -1, rightMenuMode = 1;
    /**
     * Page size sent with every post request.
     */
    private static int postsPerPage = 30;
    /**
     * Static, so the value outlives this activity instance. Once loadPosts receives a non-empty
     * page, or its request fails other than offline, it is false, and the next scroll to the
     * bottom sets it true before fetching, so only one page request runs at a time.
     */
    private static boolean loadBlocked = true;
    /**
     * Index of the next page to request. Only a 200 response increments it, so a failed request is
     * retried with the same index.
     */
    private int pageIndex = 0;
    /**
     * Static and reassigned in every onCreate. The load callbacks read the list style from it.
     */
    static AppConfig apiConfig;

    /**
     * Back presses are handled in priority order: user popup, left drawer, right drawer, open
     * floating menu, then a double press to leave.
     */
    @Override
    public void onBackPressed() {


        // Any exception while checking the popup is swallowed so the drawer checks still run.
        try {

            if (userPopup.isShowing()) {
                userPopup.dismiss();
                return;
            }
        } catch (Exception ignored) {
        }

        if (drawerLayout.isDrawerOpen(leftDrawerPanel)) {
            drawerLayout.closeDrawer(leftDrawerPanel);
        } else if (drawerLayout.isDrawerOpen(rightDrawerPanel)) {
            drawerLayout.closeDrawer(rightDrawerPanel);

        } else if (fabMenu.isOpened()) {
            fabMenu.close(true);
        } else if (lastBackPressTime < System.currentTimeMillis()) {
            Toast.makeText(this, getResources().getString(R.string.alert_ret_exite), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis() + 2000;
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // AppConfig is built from the activity itself. The context field is then replaced with
        // LayoutHelper's localized context, which every later adapter, database helper and intent
        // uses.
        context = this;
        apiConfig = new AppConfig(this);
        appFont = apiConfig.getFontTypeface();
        LayoutHelper lay = new LayoutHelper(context);
        context = lay.getLocalizedContext();
        // Colors the status bar and sets the window's layout direction on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(apiConfig.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(lay.getLayoutDirection());
        }

        // Must run before setupWebAndViews, which looks up views from this layout.
        setContentView(R.layout.act_main2);
        leftMenuType = apiConfig.getMnlType();
        rightMenuType = apiConfig.getMnrType();
        fabMenuType = apiConfig.getMnfType();
        String fabMenuText = apiConfig.getMnfTitle();
        // The style arrives as a string and is parsed here. A non-numeric value throws
        // NumberFormatException and stops onCreate.
        postListStyle = Integer.parseInt(apiConfig.getLvt());
        // The order of these calls matters. Views must exist before anything else touches them.
        // initAdapters creates the lists that the action bar handlers and listeners read.
        // setupPostList needs the recycler. setupListeners starts the first page load.
        setupWebAndViews(fabMenuText, fabMenuType);
        initAdapters(leftMenuMode, rightMenuMode);
        setupActionBar(leftMenuType, rightMenuType);
        setupPostList();

        setupListeners(leftMenuType, rightMenuType, fabMenuType);
        setupBannerAd();
        // The bottom banner is added only when zone 1 is enabled and its zone id is non-empty.
        if (new TapsellConfig(this).isEnabled(1) && !new TapsellConfig(this).getZoneId(1).equals("")) {
            addBottomBanner();
        }
        // setupSlider catches its own exceptions internally. This outer catch only satisfies its
        // declared JSONException.
        try {
            setupSlider();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Scrolls back to the top 100 ms after creation, once layout has run, so the page opens at
        // the slider.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                contentScroll.fullScroll(View.FOCUS_UP);
            }
        }, 100);

    }


    @Override
    protected void onResume() {
        // Refills both drawers and the floating menu on every resume. Items that need login then
        // appear or disappear after returning from the login screen.
        fillLeftDrawer(leftMenuType, leftMenuMode);
        fillRightDrawer(rightMenuType, rightMenuMode);
        loadMenuItems(fabMenuType);

        // The fallback value is DEBUG_MODE, so a missing login flag counts as logged in when that
        // constant is true.
        if (!AppPrefs.getBoolean(ActMain2.this, "pref_islogin", AppPrefs.DEBUG_MODE)) {
            loginText.setText(String.format("%s%s%s", "ورود", "/", "ثبت نام"));
        } else {
            // When logged in, the bar shows the first and last name parsed from the stored
            // customer JSON.
            CustomerInfo customerInfo = CustomerInfo.parse(AppPrefs.getString(this, "pref_infologin", ""));
            loginText.setText(String.format("%s", customerInfo.getFirstName() + " "
                    + customerInfo.getLastName()));
        }
        updateLoginIcon();
        // Any open right drawer is closed when the screen comes back.
        drawerLayout.closeDrawer(rightDrawerPanel);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts slide changes after the activity is gone.
        if (slideTimer != null)
            slideTimer.cancel();
        super.onDestroy();
    }

    // Builds the icon glyph from the last four hex digits of the configured code
    private String decodeUnicodeLabel(String encodedString) {
        String last6Char = encodedString.length() > 4 ? "\\u" + encodedString.substring(encodedString.length() - 4) : encodedString;
        String finalStr = "";
        // Only the text before the first space is used.
        String fullString = last6Char.split(" ")[0];
        String[] values = fullString.replace("\\", "").split("u");
        for (int i = 1; i < values.length; i++) {
            // Each piece after a 'u' is read as hex. A piece that is not valid hex throws
            // NumberFormatException.
            finalStr += (char) Integer.parseInt(values[i], 16);
        }
        return finalStr;
    }

    /**
     * Starts the drawer lists and adapters empty so that handlers reading them before onResume see
     * empty lists rather than null.
     */
    private void initAdapters(int leftMenuMode, int rightMenuMode) {
        leftCategories = new ArrayList<>();
        leftCatAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);

        leftPosts = new ArrayList<>();
        leftPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, leftPosts, leftMenuMode);

        rightCategories = new ArrayList<>();
        rightCatAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);

        rightPosts = new ArrayList<>();
        rightPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, rightPosts, rightMenuMode);
    }

    /**
     * Notifies only the adapter that setupPostList built for the given style. Any value outside 1
     * to 8 does nothing. Callers re-parse the config value, which matches postListStyle.
     */
    private void refreshListAdapter(int postListStyle) {
        switch (postListStyle) {
            case 1:
                listAdapterStyle1.notifyDataSetChanged();
                break;
            case 2:
                listAdapterStyle2.notifyDataSetChanged();
                break;
            case 3:
                listAdapterStyle3.notifyDataSetChanged();
                break;
            case 4:
                listAdapterStyle4.notifyDataSetChanged();
                break;
            case 5:
                listAdapterStyle5.notifyDataSetChanged();
                break;
            case 6:
                gridAdapterStyle6.notifyDataSetChanged();
                break;
            case 7:
                staggeredAdapterStyle7.notifyDataSetChanged();
                break;
            case 8:
                listAdapterStyle8.notifyDataSetChanged();
                break;
        }
    }

    private void loadMenuItems(int fabMenuType) {
        fabMenuPosts = new ArrayList<>();
        // Existing buttons are removed first, so repeated calls from onResume and logout do not
        // stack duplicates.
        fabMenu.removeAllMenuButtons();
        switch (fabMenuType) {

            // Type -1 leaves the menu with no buttons.
            case -1:
                break;
            case 1:
                fabMenuPosts = new ArrayList<>();
                DatabaseHelper db_fm_menu1 = new DatabaseHelper(context);
                db_fm_menu1.open();
                List<Post> menu1Items = db_fm_menu1.getMenuItems("menu=1");
                for (int i = 0; i < menu1Items.size(); i++) {
                    // Filtering rules: type 12 items are dropped when the VIP flag is off. With
                    // the register flag off, every remaining item is kept. Otherwise an item is
                    // kept only if its loginRequired is 0 or the user is logged in.
                    if (menu1Items.get(i).getType() == 12 && !FeatureFlags.isEnabled("F-wp-vip-account")) {
                        continue;
                    }

                    if (!FeatureFlags.isEnabled("F-register")) {
                        fabMenuPosts.add(menu1Items.get(i));
                        continue;
                    }

                    // Example with the register flag on: an item with loginRequired 1 is skipped
                    // while logged out and kept once logged in. An item with loginRequired 0 is
                    // always kept.
                    if (!(menu1Items.get(i).loginRequired == 0) && (!AppPrefs.getBoolean(context, "pref_islogin", false)))
                        continue;

                    fabMenuPosts.add(menu1Items.get(i));
                }
                db_fm_menu1.close();

                addMenuButtons(fabMenuPosts);
                break;
            // Menu 2 applies only the VIP filter. It has no login rule.
            case 2:
                fabMenuPosts = new ArrayList<>();
                DatabaseHelper db_fm_menu2 = new DatabaseHelper(context);
                db_fm_menu2.open();
                List<Post> menu2Items = db_fm_menu2.getMenuItems("menu=2");

                for (int i = 0; i < menu2Items.size(); i++) {
                    if (menu2Items.get(i).getType() == 12 && !FeatureFlags.isEnabled("F-wp-vip-account")) {
                        continue;
                    }
                    fabMenuPosts.add(menu2Items.get(i));
                }
                db_fm_menu2.close();

                addMenuButtons(fabMenuPosts);
                break;
            // Type 3 turns each root category (parent=0) into a mini button that opens that
            // category's filtered list.
            case 3:
                fabCategories = new ArrayList<>();
                DatabaseHelper db = new DatabaseHelper(context);
                db.open();
                fabCategories.addAll(db.getCategories("parent=0"));
                db.close();
                addCategoryFabs(fabCategories);
                break;
        }
    }

    /**
     * Positions 1 to 4 are the bottom-left, bottom-right, top-left and top-right corners. Position
     * 5 hides the menu. The open direction follows the edge: bottom positions open upward, top
     * positions open downward.
     */
    private void setFabLayout(int fabPosition) {
        // Match-parent params let the gravity set below place the menu in a corner of its frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        switch (fabPosition) {
            case 1:
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                fabMenu.setLayoutParams(layoutParams);
                // Left corners take label position 1 and right corners take 0. Bottom corners use
                // open direction 0 and top corners use 1.
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(0);
                break;
            case 2:
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                fabMenu.setLayoutParams(layoutParams);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(0);
                break;
            case 3:
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                fabMenu.setLayoutParams(layoutParams);
                fabMenu.setLabelPosition(1);
                fabMenu.setOpenDirection(1);
                break;
            case 4:
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                fabMenu.setLayoutParams(layoutParams);
                fabMenu.setLabelPosition(0);
                fabMenu.setOpenDirection(1);
                break;
            case 5:
                // Position 5 hides the menu but keeps its space. hideFab and showFab ignore this
                // position.
                fabMenu.setVisibility(View.INVISIBLE);
                break;

        }
    }

    /**
     * Logs out after the user confirms. The dialog has no negative button, so only the positive
     * action does anything.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("خروج از حساب کاربری");
        builder.setPositiveButton("تائید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clears the login flag and the stored customer info, user name and password.
                AppPrefs.putBoolean(ActMain2.this, "pref_islogin", false);
                AppPrefs.putString(ActMain2.this, "pref_infologin", "");
                AppPrefs.putString(ActMain2.this, "pref_userlogin", "");
                AppPrefs.putString(ActMain2.this, "pref_passlogin", "");
                // Rebuilds both drawers and the floating menu so that items needing login drop out
                // immediately.
                fillLeftDrawer(leftMenuType, leftMenuMode);
                fillRightDrawer(rightMenuType, rightMenuMode);
                loadMenuItems(fabMenuType);
                // Requests the server's logout page through the off-screen web view.
                webView.loadUrl(ApiRequests.getLogoutUrl());
                loginText.setText(String.format("%s%s%s", "ورود", "/", "ثبت نام"));
                updateLoginIcon();
                // The inner check reads the flag that was just cleared. Whenever registration and
                // login are both enabled, the screen therefore finishes and the splash screen
                // starts with CLEAR_TOP.
                if (FeatureFlags.isEnabled("F-register") && RegisterField.isLoginEnabled(ActMain2.this)) {
                    if (!AppPrefs.getBoolean(ActMain2.this, "pref_islogin", false)) {
                        finish();
                        Intent intent = new Intent(ActMain2.this, ActSplash.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });

        builder.create().show();
    }

    /**
     * On API 16 and above, finishAffinity closes this activity and those below it in the task that
     * share its affinity. On older versions only this activity finishes.
     */
    private void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            finishAffinity();
        else
            finish();

    }

    /**
     * Requests one page of newest posts and appends it to the shared list. Offline and error paths
     * change loadBlocked as documented on that field.
     */
    private void loadPosts() {
        // An indefinite snackbar stays up while the request runs. Both callbacks dismiss it.
        loadingSnackbar = Snackbar.make(findViewById(R.id.main_drawer_layout),
                getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        // Hides the progress bar, since the snackbar now shows the loading state.
        progressBar.setVisibility(View.GONE);
        TextView snackText = (TextView) loadingSnackbar.getView().findViewById(R.id.snackbar_text);
        snackText.setTypeface(appFont);
        // The snackbar text is forced right-to-left on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackText.setTextDirection(View.TEXT_DIRECTION_RTL);
            snackText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        loadingSnackbar.show();
        HttpTask request = new HttpTask(this, ApiRequests.getPostsUrl(), "POST");
        // All filters are empty, sort is newest, and pageIndex with postsPerPage pick the page.
        // The first call sends page 0 with size 30, and a success moves the index to 1.
        request.setParams(ApiRequests.getFilterParams(new JSONArray(), "", new JSONArray(), new JSONArray(), "", "newest", pageIndex, postsPerPage));
        request.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object tag, String response, int code) {
                // On 200 the page is parsed, appended to posts and the page index advances. Other
                // codes do not advance the index.
                if (code == 200) {
                    fetchedPosts.clear();
                    fetchedPosts.addAll(ApiResponseParser.parsePostList(context, response));
                    posts.addAll(fetchedPosts);
                    pageIndex++;
                    // An empty page leaves loadBlocked true, so scrolling to the bottom asks for
                    // nothing more.
                    if (fetchedPosts.size() != 0) {
                        loadBlocked = false;
                    }
                    refreshListAdapter(Integer.parseInt(apiConfig.getLvt()));
                    // Saves the latest page to the local database off the main thread. The offline
                    // paths later read these rows back.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DatabaseHelper db = new DatabaseHelper(context);
                            db.open();
                            db.savePosts(fetchedPosts);
                            db.close();
                        }
                    }).start();
                } else {
                    // A non-200 response clears the block, so the next scroll to the bottom
                    // retries the same page. The toast shows the numeric code.
                    loadBlocked = false;
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code),
                            getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
                loadingSnackbar.dismiss();
            }

            @Override
            public void onError(Object tag, Exception e, int code) {
                loadingSnackbar.dismiss();
                // Code 1000 from the request switches the list to cached posts and keeps loading
                // blocked, so scrolling stops firing requests. Other error codes clear the block
                // and show the code.
                if (code == 1000) {
                    showOfflineMode();
                    loadBlocked = true;
                } else {
                    loadBlocked = false;
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code),
                            getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        request.execute();
    }

    /**
     * Shows a short no-network snackbar and also swaps the main list for cached posts. Any drawer
     * or menu action attempted offline therefore resets the main list as well.
     */
    private void showNoNetworkSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout),
                getResources().getString(R.string.noAccessNet), Snackbar.LENGTH_SHORT);
        TextView snackText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackText.setTypeface(appFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackText.setTextDirection(View.TEXT_DIRECTION_RTL);
            snackText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        // Reads back posts that loadPosts stored in the database.
        List<Post2> cachedPosts = db.getPosts("");
        db.close();
        posts.clear();
        posts.addAll(cachedPosts);
        refreshListAdapter(Integer.parseInt(apiConfig.getLvt()));
    }

    /**
     * Same swap to cached posts as the no-network path, announced with a toast instead of a
     * snackbar.
     */
    private void showOfflineMode() {
        Toast.makeText(context, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        List<Post2> cachedPosts = db.getPosts("");
        db.close();
        posts.clear();
        posts.addAll(cachedPosts);
        refreshListAdapter(Integer.parseInt(apiConfig.getLvt()));
    }

    // Picks the layout manager and adapter for the configured post list style
    private void setupPostList() {
        // Styles 1 to 5 and 8 use a vertical linear list, style 6 a two-column grid and style 7 a
        // staggered grid. Every style shares the posts list and postClickListener. Any other value
        // sets no adapter, so the list stays empty.
        switch (postListStyle) {
            case 1:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearLayoutManager);
                listAdapterStyle1 = new PostOneAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(listAdapterStyle1);
                break;
            case 2:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearLayoutManager);
                listAdapterStyle2 = new PostThreeAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(listAdapterStyle2);
                break;
            case 3:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearLayoutManager);
                listAdapterStyle3 = new PostTwoAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(listAdapterStyle3);
                break;
            case 4:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearLayoutManager);
                listAdapterStyle4 = new PostSixAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(listAdapterStyle4);
                break;
            case 5:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearLayoutManager);
                listAdapterStyle5 = new PostFourAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(listAdapterStyle5);
                break;
            case 6:
                gridLayoutManager = new GridLayoutManager(context, 2);
                postRecycler.setLayoutManager(gridLayoutManager);
                gridAdapterStyle6 = new PostFiveAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(gridAdapterStyle6);
                break;
            case 7:
                // Two vertical columns.
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(staggeredLayoutManager);
                staggeredAdapterStyle7 = new PostSevenAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(staggeredAdapterStyle7);
                break;
            case 8:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearLayoutManager);
                listAdapterStyle8 = new PostEightAdapter(context, posts, postClickListener);
                postRecycler.setAdapter(listAdapterStyle8);
                break;
        }
    }

    /**
     * Cancels the previous timer so only one runs at a time. Delay 0 makes the first tick run at
     * once, and the period is time × 1000 ms, so 4 gives 4000 ms.
     */
    public void startSlideTimer(int time) {
        if (slideTimer != null)
            slideTimer.cancel();
        slideTimer = new Timer();
        slideTimer.schedule(new SlideTimerTask(), 0, time * 1000);
    }

    /**
     * Each category is stored as its button's tag, and the click handler reads it back to build
     * the filter intent.
     */
    private void addCategoryFabs(List<Category> fabCategories) {
        for (int i = 0; i < fabCategories.size(); i++) {
            final FloatingActionButton fab = new FloatingActionButton(context);
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            fab.setImageResource(R.drawable.ic_buffer);
            fab.setLabelText(fabCategories.get(i).getTitle());
            fabMenu.addMenuButton(fab);
            fab.setTag(fabCategories.get(i));
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Category category = (Category) v.getTag();
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, ActFilter.class);
                        intent.putExtra("cat_id", String.valueOf(category.getId()));
                        intent.putExtra("sort", "newest");
                        startActivity(intent);
                    } else {
                        showNoNetworkSnackbar();
                    }
                }
            });
        }

    }

    /**
     * Builds the animation the floating menu plays when it toggles. It shrinks the menu icon,
     * swaps the drawable and grows it back.
     */
    private void setupMenuIconAnimation() {
        final ToastBuilder closeIcon = new ToastBuilder.MaterialDrawableBuilder(context, getResources().getString(R.string.material_close), R.color.white).build();
        AnimatorSet set = new AnimatorSet();
        // The icon scales down to 20% in 50 ms, then back to full size in 150 ms.
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);
        // The drawable is swapped when the scale-in starts, while the icon is at its smallest. The
        // choice follows isOpened at that moment: menuIcon if opened, the close icon if not.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenu.getMenuIconView().setImageDrawable(fabMenu.isOpened() ? menuIcon : closeIcon);
            }
        });
        set.play(scaleOutX).with(scaleOutY);
        // The scale-in pair starts after the scale-out, so a toggle takes 200 ms. The overshoot
        // interpolator with tension 2 makes the icon bounce past full size.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));
        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Returns half the display width in pixels, so a 1080-pixel-wide screen gives 540. This value
     * becomes the slider height.
     */
    public int getHalfScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels / 2;
    }

    /**
     * Builds the slider from items stored in app settings. With no items the whole slider
     * container is hidden.
     */
    private void setupSlider() throws JSONException {
        List<String> titles = new ArrayList<>();
        try {
            // Items are parsed from the app settings string kept in preferences.
            sliderItems = PagerItem.parseList(AppPrefs.getString(context, AppPrefs.appSettingKey, ""));
            if (sliderItems.size() == 0) {
                pagerContainer.setVisibility(View.GONE);
                return;
            }
            for (PagerItem item : sliderItems)
                titles.add(item.getTitle());

            // One fragment per item, and each fragment also receives the full list of titles.
            FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
            for (PagerItem item : sliderItems)
                adapter.addFragment(SliderFragment.newInstance(item.getTitle(), item.getImage(), item.getType(), item.getValue(), titles));

            viewPager.setAdapter(adapter);

            pagerIndicator.setupWithViewPager(viewPager);
            // With a single slide the indicator is hidden and no timer starts. With two or more,
            // the slides advance every four seconds.
            if (sliderItems.size() < 2)
                pagerIndicator.setVisibility(View.INVISIBLE);
            else
                startSlideTimer(4);
            if (sliderItems.size() == 0)
                viewPager.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure while building the slider hides it and logs the error.
            pagerContainer.setVisibility(View.GONE);
            Log.i("Place", "Error:" + e.toString());
        }
    }

    /**
     * Top positions slide the menu up by its own height and bottom positions slide it down, moving
     * it off the edge it sits on. Other positions do not move.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 3 || fabPosition == 4)
                fabMenu.animate().translationY(-fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            else if (fabPosition == 1 || fabPosition == 2)
                fabMenu.animate().translationY(fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        }
    }

    /**
     * Hides the banner area when the main ad is disabled in config. Otherwise it adds a banner
     * view with a listener.
     */
    private void setupBannerAd() {
        RelativeLayout bannerAdLayout = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);

        if (!apiConfig.isMainAdEnabled()) {
            bannerAdLayout.setVisibility(View.GONE);
            return;
        }

        AdView adView = new Banner(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onMessageReceive(JSONObject jsonObject) {
            }

            @Override
            public void onAdFailedToLoad() {
                // The failure text is posted with runOnUiThread so it can be set even when the ad
                // callback arrives off the main thread.
                ActMain2.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String faillMsg = "مشکل در نمایش تبلیغ\nتبلیغات تعریف و یا تایید نشده است";
                        ((TextView) findViewById(R.id.act_main_txt_banner_alert)).setText(faillMsg);
                    }
                });
            }

            @Override
            public void onRemoveAdsRequested() {

            }
        });
        bannerAdLayout.addView(adView);
    }

    /**
     * Adds the zone 1 banner at the end of the lower layout. onCreate calls this only when that
     * zone is enabled and has an id.
     */
    private void addBottomBanner() {
        LinearLayout bellowLayout = (LinearLayout) findViewById(R.id.act_main_ln_bellow);
        View view = new TapsellBannerLayout(this, 1, TapsellConfig.bannerType);
        bellowLayout.addView(view);
    }

    private void shareApp() {
        new ApkSharer(this).share();
    }

    /**
     * Returns the menu to its resting place for positions 1 to 4 with a decelerating animation.
     */
    private void showFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 3 || fabPosition == 4)
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            else if (fabPosition == 1 || fabPosition == 2)
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        }
    }

    /**
     * Runs on the timer's thread, so the page change is posted to the UI thread.
     */
    class SlideTimerTask extends TimerTask {
        @Override
        public void run() {
            ActMain2.this.runOnUiThread(new Runnable() {
                public void run() {
                    // Wrap example with three slides: a counter of 3 resets to 0, page 0 is shown
                    // and the counter becomes 1.
                    if (currentSlide >= sliderItems.size()) {
                        currentSlide = 0;
                    }
                    viewPager.setCurrentItem(currentSlide++);
                }
            });
        }
    }

    /**
     * Attaches the slider, drawer, scroll, floating menu and login handlers. It also starts the
     * first page load and builds the user popup.
     */
    private void setupListeners(final int leftMenuType, final int rightMenuType, final int fabMenuType) {
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The first page is requested directly whenever the list is empty, without checking
        // loadBlocked.
        if (posts.size() == 0) {
            loadPosts();
        }

        // The footer shows only when the current category level is below the root, that is, when
        // its first item has a non-zero parent. In onCreate the lists are still empty, so both
        // footers start hidden.
        if (leftMenuType == 3) {
            if (leftCategories.size() == 0) {
                leftFooter.setVisibility(View.GONE);
            } else if (leftCategories.get(0).getParentId() == 0) {
                leftFooter.setVisibility(View.GONE);
            } else {
                leftFooter.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-category drawers never use the footer or the back icon.
            leftFooter.setVisibility(View.GONE);
            leftBackIcon.setVisibility(View.GONE);
        }

        if (rightMenuType == 3) {
            if (rightCategories.size() == 0) {
                rightFooter.setVisibility(View.GONE);
            } else if (rightCategories.get(0).getParentId() == 0) {
                rightFooter.setVisibility(View.GONE);
            } else {
                rightFooter.setVisibility(View.VISIBLE);
            }
        } else {
            rightFooter.setVisibility(View.GONE);
            rightBackIcon.setVisibility(View.GONE);
        }


        rightDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // In category mode, a category with children replaces the list with its children
                // and shows the back icon. A leaf opens the filtered post list.
                if (rightMenuType == 3) {
                    DatabaseHelper db_menu_right = new DatabaseHelper(context);
                    db_menu_right.open();
                    // The helper is opened once for the children check and reopened to load the
                    // children.
                    boolean hasChildren = db_menu_right.hasChildren(rightCategories.get(position).getId());
                    db_menu_right.close();
                    if (hasChildren) {
                        db_menu_right.open();
                        rightCategories = db_menu_right.getChildCategories(rightCategories.get(position).getId());
                        db_menu_right.close();
                        rightCatAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                        rightDrawerList.setAdapter(rightCatAdapter);
                        rightBackIcon.setVisibility(View.VISIBLE);
                    } else {
                        // A leaf opens the filter screen for that category and closes the drawer.
                        // With no network the no-network path runs instead.
                        if (rightCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, ActFilter.class);
                            intent.putExtra("cat_id", String.valueOf(rightCategories.get(position).getId()));
                            intent.putExtra("sort", "newest");
                            startActivity(intent);
                            drawerLayout.closeDrawer(rightDrawerPanel);
                        } else {
                            showNoNetworkSnackbar();
                        }

                    }

                    // After either branch, the footer follows whether the shown level is below the
                    // root. The list must be non-empty here.
                    if (rightCategories.get(0).getParentId() == 0) {
                        rightFooter.setVisibility(View.GONE);
                    } else {
                        rightFooter.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Non-category drawers pass the tapped position to onMenuItemSelected with the
                    // right-hand item list.
                    onMenuItemSelected(rightPosts, position);

                }
            }
        });

        leftDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Mirrors the right drawer. Here the footer is updated only when children replace
                // the list.
                if (leftMenuType == 3) {
                    DatabaseHelper db_menu_left = new DatabaseHelper(context);
                    db_menu_left.open();
                    boolean hasChildren = db_menu_left.hasChildren(leftCategories.get(position).getId());
                    db_menu_left.close();
                    if (hasChildren) {
                        db_menu_left.open();
                        leftCategories = db_menu_left.getChildCategories(leftCategories.get(position).getId());
                        db_menu_left.close();
                        leftCatAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                        leftDrawerList.setAdapter(leftCatAdapter);
                        leftBackIcon.setVisibility(View.VISIBLE);
                        if (leftCategories.get(0).getParentId() == 0) {
                            leftFooter.setVisibility(View.GONE);
                        } else {
                            leftFooter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (leftCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, ActFilter.class);
                            intent.putExtra("cat_id", String.valueOf(leftCategories.get(position).getId()));
                            intent.putExtra("sort", "newest");
                            startActivity(intent);
                            drawerLayout.closeDrawer(leftDrawerPanel);
                        } else
                            showNoNetworkSnackbar();
                    }
                } else {
                    onMenuItemSelected(leftPosts, position);
                }
            }
        });

        // Goes up one level. Example: root A (id 5, parent 0) has child B (id 9, parent 5), and C
        // is shown under B. The first query finds B by term_id 9, and the second loads everything
        // whose parent is 5, so B and its siblings appear with the back icon still visible.
        // Pressing back again loads the roots and hides both the footer and the icon.
        leftBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper db_left = new DatabaseHelper(context);
                db_left.open();
                leftCategories = db_left.getCategories("term_id=" + leftCategories.get(0).getParentId());
                leftCategories = db_left.getCategories("parent=" + leftCategories.get(0).getParentId());
                db_left.close();
                leftCatAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftDrawerList.setAdapter(leftCatAdapter);
                if (leftCategories.get(0).getParentId() != 0) {
                    leftFooter.setVisibility(View.VISIBLE);
                    leftBackIcon.setVisibility(View.VISIBLE);
                } else {
                    leftFooter.setVisibility(View.GONE);
                    leftBackIcon.setVisibility(View.GONE);
                }

            }
        });

        rightBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper db_right = new DatabaseHelper(context);
                db_right.open();
                rightCategories = db_right.getCategories("term_id=" + rightCategories.get(0).getParentId());
                rightCategories = db_right.getCategories("parent=" + rightCategories.get(0).getParentId());

                db_right.close();
                rightCatAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightDrawerList.setAdapter(rightCatAdapter);
                if (rightCategories.get(0).getParentId() != 0) {
                    rightFooter.setVisibility(View.VISIBLE);
                    rightBackIcon.setVisibility(View.VISIBLE);
                } else {
                    rightFooter.setVisibility(View.GONE);
                    rightBackIcon.setVisibility(View.GONE);
                }
            }
        });

        // Opens the filter screen for the category whose children are listed, using the parent id
        // of the first item.
        rightFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(rightCategories.get(0).getParentId()));
                    intent.putExtra("sort", "newest");
                    startActivity(intent);
                    drawerLayout.closeDrawer(rightDrawerPanel);
                } else {
                    showNoNetworkSnackbar();
                }
            }
        });

        leftFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftCategories.size() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(leftCategories.get(0).getParentId()));
                    intent.putExtra("sort", "newest");
                    startActivity(intent);
                    drawerLayout.closeDrawer(leftDrawerPanel);
                } else {
                    showNoNetworkSnackbar();
                }
            }
        });

        // Triggers paging at the bottom of the page and hides or shows the floating menu by scroll
        // direction.
        contentScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Clears any disallow-intercept request on the recycler's parent so the scroll
                // view keeps handling touches.
                findViewById(R.id.recyclerview_main_post).getParent().requestDisallowInterceptTouchEvent(false);
                // diff is the distance left to scroll. With the last child's bottom at 3000, a
                // view height of 1000 and scrollY 2000, diff is 0, which counts as the bottom.
                int diff = (contentScroll.getChildAt(contentScroll.getChildCount() - 1).getBottom() - (contentScroll.getHeight() + contentScroll.getScrollY()));
                if (diff == 0) {
                    if (!loadBlocked) {
                        loadBlocked = true;
                        loadPosts();
                    }
                }
                // Scrolling down past 0 hides the menu and scrolling up shows it. An unchanged
                // position does neither.
                if (scrollY > oldScrollY) {
                    if (scrollY > 0) {
                        Log.i("Place", "HIDE");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                            hideFab();
                    }
                }
                if (scrollY < oldScrollY) {
                    Log.i("Place", "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        showFab();
                }
            }
        });


        // What a tap on the main button does depends on the floating menu type.
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 to 3 toggle the menu only when it has buttons, so an empty menu never
                // opens.
                if (fabMenuType == 1 || fabMenuType == 2) {
                    if (fabMenuPosts.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                if (fabMenuType == 3) {
                    if (fabCategories.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                // Type 4 opens search, type 5 exits, type 6 does nothing and type 7 shares the
                // app.
                if (fabMenuType == 4) {
                    if (NetworkUtils.isNetworkAvailable(context))
                        startActivity(new Intent(context, ActSearch.class));
                    else
                        showNoNetworkSnackbar();
                } else if (fabMenuType == 5) {
                    exitApp();
                } else if (fabMenuType == 6) {

                } else if (fabMenuType == 7) {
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
                // When logged out, the bar opens the login screen with a slide transition. When
                // logged in, it toggles the user popup.
                if (!AppPrefs.getBoolean(ActMain2.this, "pref_islogin", AppPrefs.DEBUG_MODE)) {
                    Intent intent = new Intent(ActMain2.this, Login.class);
                    startActivity(intent);
                    ActMain2.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    drawerLayout.closeDrawer(rightDrawerPanel);
                } else {
                    if (userPopup.isShowing()) {
                        userPopup.dismiss();
                    } else
                        userPopup.showAsDropDown(loginLayout, 100, -30);
                }

            }
        });

        // Any touch on the drawer layout dismisses the popup. Returning false lets the touch carry
        // on as normal.
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    userPopup.dismiss();
                } catch (Exception e) {
                }
                return false;
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing either drawer also dismisses the popup.
                userPopup.dismiss();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });

        // Built last, after every view it uses has been found.
        setupUserPopup(loginLayout);
    }

    /**
     * Rebuilds the right drawer for its menu type. Empty menus and action-only types lock the
     * drawer closed.
     */
    private void fillRightDrawer(int rightMenuType, int rightMenuStyle) {
        rightPosts = new ArrayList<>();
        List<Post> menu2Items;
        DatabaseHelper db_right;
        switch (rightMenuType) {
            case -1:
                break;
            // Menu 1 uses the same VIP, register and login filters as the floating menu.
            case 1:
                rightPosts = new ArrayList<>();
                db_right = new DatabaseHelper(context);
                db_right.open();
                List<Post> menu1Items = db_right.getMenuItems("menu=1");
                for (int i = 0; i < menu1Items.size(); i++) {
                    if (menu1Items.get(i).getType() == 12 && !FeatureFlags.isEnabled("F-wp-vip-account")) {
                        continue;
                    }
                    if (!FeatureFlags.isEnabled("F-register")) {
                        rightPosts.add(menu1Items.get(i));
                        continue;
                    }
                    if (!(menu1Items.get(i).loginRequired == 0) && (!AppPrefs.getBoolean(context, "pref_islogin", false)))
                        continue;

                    rightPosts.add(menu1Items.get(i));
                }
                db_right.close();
                rightPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, rightPosts, rightMenuStyle);
                rightDrawerList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                }
                break;
            // Menu 2 applies only the VIP filter.
            case 2:
                rightPosts = new ArrayList<>();
                db_right = new DatabaseHelper(context);
                db_right.open();
                menu2Items = db_right.getMenuItems("menu=2");
                for (int i = 0; i < menu2Items.size(); i++) {
                    if (menu2Items.get(i).getType() == 12 && !FeatureFlags.isEnabled("F-wp-vip-account")) {
                        continue;
                    }
                    rightPosts.add(menu2Items.get(i));
                }
                db_right.close();
                rightPostAdapter = new PostListAdapter(context, R.layout.list_appost_right, rightPosts, rightMenuStyle);
                rightDrawerList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                }
                break;

            // Category mode returns early once a level is loaded. The user's position in the
            // category tree therefore survives onResume.
            case 3:
                if (rightCategories.size() > 0) {
                    return;
                }
                db_right = new DatabaseHelper(context);
                db_right.open();
                rightCategories.addAll(db_right.getCategories("parent=0"));
                db_right.close();
                rightCatAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightDrawerList.setAdapter(rightCatAdapter);
                if (rightCategories.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                }
                break;

            // Types 4, 5 and 7 turn the icon into a search, exit or share action in
            // setupActionBar, so the drawer stays locked.
            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;

            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;


            // Type 6 hides the icon, title and panel and locks the drawer.
            case 6:
                rightMenuIcon.setVisibility(View.INVISIBLE);
                rightMenuTitle.setVisibility(View.INVISIBLE);
                rightDrawerPanel.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;

            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                break;
        }
    }

    /**
     * darkness is 1 minus the weighted luminance over 255. White gives 0, so false. Black gives 1,
     * so true. Grey 128 gives about 0.498, so false. A value of 0.5 or more counts as dark.
     */
    public boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The positive button opens the login screen and closes the right drawer. The negative button
     * only dismisses the dialog.
     */
    void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.alert_login));
        builder.setPositiveButton("ورود", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActMain2.this, Login.class);
                startActivity(intent);
                drawerLayout.closeDrawer(rightDrawerPanel);
            }
        });
        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * Mirrors fillRightDrawer for the left panel, using the left row layout for menu items.
     */
    private void fillLeftDrawer(int leftMenuType, int leftMenuStyle) {
        leftPosts = new ArrayList<>();
        List<Post> menu2Items;
        DatabaseHelper db_left;
        switch (leftMenuType) {
            case -1:

                break;
            case 1:
                leftPosts = new ArrayList<>();
                db_left = new DatabaseHelper(context);
                db_left.open();
                List<Post> menu1Items = db_left.getMenuItems("menu=1");

                for (int i = 0; i < menu1Items.size(); i++) {
                    if (menu1Items.get(i).getType() == 12 && !FeatureFlags.isEnabled("F-wp-vip-account")) {
                        continue;
                    }
                    if (!FeatureFlags.isEnabled("F-register")) {
                        leftPosts.add(menu1Items.get(i));
                        continue;
                    }
                    if (!(menu1Items.get(i).loginRequired == 0) && (!AppPrefs.getBoolean(context, "pref_islogin", false)))
                        continue;

                    leftPosts.add(menu1Items.get(i));
                }
                db_left.close();
                leftPostAdapter = new PostListAdapter(context, R.layout.list_appost_left, leftPosts, leftMenuStyle);
                leftDrawerList.setAdapter(leftPostAdapter);
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                }
                break;

            case 2:
                leftPosts = new ArrayList<>();
                db_left = new DatabaseHelper(context);
                db_left.open();
                menu2Items = db_left.getMenuItems("menu=2");
                for (int i = 0; i < menu2Items.size(); i++) {
                    if (menu2Items.get(i).getType() == 12 && !FeatureFlags.isEnabled("F-wp-vip-account")) {
                        continue;
                    }
                    leftPosts.add(menu2Items.get(i));
                }
                db_left.close();
                leftPostAdapter = new PostListAdapter(context, R.layout.list_appost_left, leftPosts, leftMenuStyle);
                leftDrawerList.setAdapter(leftPostAdapter);
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                }
                break;
            // Returns early once a level is loaded, keeping the left drawer's place in the
            // category tree.
            case 3:
                if (leftCategories.size() > 0) {
                    return;
                }
                db_left = new DatabaseHelper(context);
                db_left.open();
                leftCategories.addAll(db_left.getCategories("parent=0"));
                db_left.close();
                leftCatAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftDrawerList.setAdapter(leftCatAdapter);
                if (leftCategories.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                }
                break;

            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;

            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;

            case 6:
                leftMenuIcon.setVisibility(View.INVISIBLE);
                leftMenuTitle.setVisibility(View.INVISIBLE);
                leftDrawerPanel.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;

            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                break;
        }
    }

    /**
     * The pointer rotates 270 degrees when logged in and back to 0 when logged out.
     */
    void updateLoginIcon() {
        if (AppPrefs.getBoolean(this, "pref_islogin", false))
            pointIcon.setRotation(270f);
        else
            pointIcon.setRotation(0f);
    }

    /**
     * Deadline for a second back press, see onBackPressed.
     */
    public long lastBackPressTime = 0;

    View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold a Post2, or the cast throws.
            Post2 post = (Post2) v.getTag();
            // Stores the id in preferences and passes the id, the post as JSON, the "mainPost"
            // source and the comment count to the viewer.
            AppPrefs.putInt(context, "Idpost", post.getId());
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", post.getId());
            intent.putExtra("ext_json_post", Post2.toJson(post).toString());
            intent.putExtra("parentList", "mainPost");
            intent.putExtra("commentCount", post.getCommentCount());
            startActivity(intent);
        }
    };

    /**
     * Acts on a menu item by its type. For types 3, 4, 5 and 9, the link field holds a URL, a
     * phone number or a category id.
     */
    private void onMenuItemSelected(List<Post> posts, int position) {
        int postType = posts.get(position).getType();
        boolean isOnline = NetworkUtils.isNetworkAvailable(context);
        String postUrl = posts.get(position).getLink();
        // Types up to 2 open the post viewer with source "appPost" and close the left drawer.
        if (postType <= 2) {
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", posts.get(position).getId());
            intent.putExtra("ext_json_post", Post.toJson(posts.get(position)).toString());
            intent.putExtra("parentList", "appPost");
            intent.putExtra("commentCount", posts.get(position).getCommentCount());
            startActivity(intent);
            drawerLayout.closeDrawer(leftDrawerPanel);
        } else if (postType == 3) {
            if (isOnline) {
                Intent intent = new Intent(getBaseContext(), Act_Webview.class);
                intent.putExtra(Act_Webview.EXTRA_URL, postUrl);
                startActivity(intent);
            } else {
                showNoNetworkSnackbar();
            }
        } else if (postType == 4) {
            // Type 4 puts the link in a dial intent and type 5 puts it in an sms view intent.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", postUrl, null)));
        } else if (postType == 5) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", postUrl, null)));
        } else if (postType == 6) {
            if (isOnline) {
                startActivity(new Intent(context, ActSearch.class));
            } else {
                showNoNetworkSnackbar();
            }
        } else if (postType == 7) {
            shareApp();
        } else if (postType == 8) {
            exitApp();
        } else if (postType == 9) {
            // Type 9 uses the trimmed link as the category id for the filter screen.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, ActFilter.class);
                intent.putExtra("cat_id", postUrl.trim());
                intent.putExtra("sort", "newest");
                startActivity(intent);
            } else
                showNoNetworkSnackbar();
        } else if (postType == 10) {
            startActivity(new Intent(this, Act_ListDown.class));
        } else if (postType == 11) {
            startActivity(new Intent(this, Act_ListPlayer.class));
        } else if (postType == 12) {
            // Type 12 opens order info when logged in and asks the user to log in otherwise. Types
            // above 15 do nothing.
            if (AppPrefs.getBoolean(this, "pref_islogin", false))
                startActivity(new Intent(this, Act_InfoOrder.class));
            else
                showLoginDialog();
        } else if (postType == 13) {
            startActivity(new Intent(this, ActFav.class));
        } else if (postType == 14) {
            startActivity(new Intent(this, ActCategory.class));
        } else if (postType == 15) {
            startActivity(new Intent(this, ActMsgInbox.class));
        }

    }

    private void addMenuButtons(final List<Post> menuItems) {
        // A dark pressed color selects the light icon set, and a light one selects the _dark set.
        boolean doesLight = isColorDark(fabMenu.getMenuButtonColorPressed());

        for (int i = 0; i < menuItems.size(); i++) {
            final FloatingActionButton fab = new FloatingActionButton(context);
            final int type = menuItems.get(i).getType();
            final String url = menuItems.get(i).getIcon();
            // An item with an icon URL gets a transparent button with a shadow, tighter spacing,
            // and the downloaded image.
            if (!url.equals("")) {
                fab.setBackgroundColor(getResources().getColor(R.color.transparent));
                fab.setColorPressed(getResources().getColor(R.color.transparent));
                fab.setColorNormal(getResources().getColor(R.color.transparent));
                fab.setShowShadow(true);
                fabMenu.setButtonSpacing(10);
                // Picasso loads the icon off the UI thread and hands it here, where it is set on
                // the button. It keeps targets weakly, so the button's tag holds this one.
                Target iconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        fab.setImageBitmap(bitmap);
                        try {
                            // Samples four points 17 pixels in from each corner. For a 48 × 48
                            // bitmap these are (31,31), (17,31), (31,17) and (17,17).
                            int inset = 17;
                            int c1 = bitmap.getPixel(bitmap.getWidth() - inset, bitmap.getHeight() - inset);
                            int c2 = bitmap.getPixel(inset, bitmap.getHeight() - inset);
                            int c3 = bitmap.getPixel(bitmap.getWidth() - inset, +inset);
                            int c4 = bitmap.getPixel(inset, inset);
                            // Any non-zero sample means the image is not fully transparent near
                            // its corners, so the button shadow is removed. A bitmap smaller than
                            // 18 pixels makes getPixel throw, and the catch keeps the shadow.
                            if (c1 != 0 || c4 != 0 || c2 != 0 || c3 != 0) {
                                fab.setShowShadow(false);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                fab.setTag(iconTarget);
                Picasso.with(context).load(Post2.normalizeUrl(url)).into(iconTarget);


            } else {

                // Without a URL the icon is chosen by type. Types above 8 get no image.
                if (type < 3) {
                    if (doesLight)
                        fab.setImageResource(R.drawable.ic_file_image);
                    else
                        fab.setImageResource(R.drawable.ic_file_image_dark);
                } else if (type == 3) {
                    if (doesLight)
                        fab.setImageResource(R.drawable.ic_link);
                    else
                        fab.setImageResource(R.drawable.ic_link_dark);
                } else if (type == 4) {
                    if (doesLight)
                        fab.setImageResource(R.drawable.ic_phone);
                    else
                        fab.setImageResource(R.drawable.ic_phone_dark);
                } else if (type == 5) {
                    if (doesLight)
                        fab.setImageResource(R.drawable.ic_comment_outline);
                    else
                        fab.setImageResource(R.drawable.ic_comment_outline_dark);
                } else if (type == 6) {
                    if (doesLight)
                        fab.setImageResource(R.drawable.ic_magnify);
                    else
                        fab.setImageResource(R.drawable.ic_magnify_dark);
                } else if (type == 7) {
                    if (doesLight)
                        fab.setImageResource(R.drawable.ic_share_variant);
                    else
                        fab.setImageResource(R.drawable.ic_share_variant_dark);
                } else if (type == 8) {
                    if (doesLight)
                        fab.setImageResource(R.drawable.ic_power);
                    else
                        fab.setImageResource(R.drawable.ic_power_dark);
                }

            }

            // Buttons with built-in icons take the menu's own normal and pressed colors.
            if (url.equals("")) {
                fab.setColorPressed(fabMenu.getMenuButtonColorPressed());
                fab.setColorNormal(fabMenu.getMenuButtonColorNormal());
            }
            // Captured so each click handler acts on its own position in menuItems.
            final int index = i;
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            fab.setLabelText(menuItems.get(i).getTitle());
            fabMenu.addMenuButton(fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemSelected(menuItems, index);
                }
            });
        }
        // The font is applied after every button exists, so all labels get it.
        apiConfig.applyFontToView(fabMenu);
    }

    /**
     * Sets up the web view, finds most views and applies config colors, fonts and the floating
     * menu position.
     */
    private void setupWebAndViews(String fabMenuText, int fabMenuType) {
        webView = new AdvancedWebView(context);
        WebSettings webSettings = webView.getSettings();
        // Enables JavaScript, DOM storage, plugins, file access and wide viewport for pages loaded
        // in this web view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);

        postRecycler = (RecyclerView) findViewById(R.id.recyclerview_main_post);
        // Nested scrolling is off so the outer scroll view moves the whole page, including the
        // slider. Focus is off so the recycler does not take focus.
        postRecycler.setHasFixedSize(true);
        postRecycler.addItemDecoration(new SpacingItemDecoration(5, 5, 5, 5));
        postRecycler.setNestedScrollingEnabled(false);
        postRecycler.setFocusable(false);
        contentLayout = (LinearLayout) findViewById(R.id.act_main_content_lnmain);
        progressBar = (ProgressBar) findViewById(R.id.pbar_post);
        fontAwesome = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface materialFont1 = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        materialFont2 = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        contentScroll = (NestedScrollView) findViewById(R.id.act_main_content_nestedScroll);
        pagerContainer = (RelativeLayout) findViewById(R.id.act_main_content_rl_pager);
        // Sets the slider height to half the screen width.
        pagerContainer.getLayoutParams().height = getHalfScreenWidth();
        viewPager = (ViewPager) findViewById(R.id.act_main_content_pager);
        pagerIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_search);
        fabMenu.setMenuButtonColorNormal(Color.parseColor(apiConfig.getSearchIconColor()));
        fabMenu.setMenuButtonColorPressed(Color.parseColor(apiConfig.getSearchIconColor()));
        fabMenu.setClosedOnTouchOutside(true);
        // The menu icon is drawn from the configured glyph code decoded by decodeUnicodeLabel.
        menuIcon = new ToolbarIconBuilder.ToolbarIconBuilderStep(context, decodeUnicodeLabel(apiConfig.getSearchIconCode()), R.color.white).build();

        fabMenu.getMenuIconView().setImageDrawable(menuIcon);
        // Only types below 4 get the icon toggle animation. Higher types act on tap and never open
        // a submenu.
        if (fabMenuType < 4)
            setupMenuIconAnimation();
        fabMenu.setMenuButtonLabelText(fabMenuText);
        // The button is hidden without animation, then shown animated 400 ms later.
        fabMenu.hideMenuButton(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.showMenuButton(true);
            }
        }, 400);
        fabPosition = apiConfig.getSearchPosition();
        setFabLayout(fabPosition);
        leftDrawerPanel = (RelativeLayout) findViewById(R.id.relativeLayout_left);
        leftDrawerList = (ListView) findViewById(R.id.drawer_list_left);
        leftBackIcon = (TextView) findViewById(R.id.textView_list_back_left);
        leftBackIcon.setTextSize(35);
        leftBackIcon.setTypeface(materialFont1);
        leftBackIcon.setText(getString(R.string.material_right));
        leftBackIcon.setVisibility(View.GONE);
        leftFooter = (TextView) findViewById(R.id.textView_list_footer_left);
        leftFooter.setTypeface(appFont);
        leftFooter.setVisibility(View.GONE);
        rightDrawerPanel = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        rightDrawerList = (ListView) findViewById(R.id.drawer_list_right);
        rightBackIcon = (TextView) findViewById(R.id.textView_back_list_right);
        rightBackIcon.setTextSize(35);
        menuBar = (RelativeLayout) findViewById(R.id.menu_rl_bar);
        menuBar.setBackgroundColor(Color.parseColor(apiConfig.getActionBarBgColor()));
        // The login bar appears only when the register flag is on.
        if (FeatureFlags.isEnabled("F-register"))
            menuBar.setVisibility(View.VISIBLE);
        else
            menuBar.setVisibility(View.GONE);
        loginLayout = (RelativeLayout) findViewById(R.id.menu_rl_login);
        loginText = (TextView) findViewById(R.id.menu_txt_login);
        loginText.setTypeface(appFont);
        loginIcon = (TextView) findViewById(R.id.menu_img_login);
        loginIcon.setTypeface(materialFont2);
        pointIcon = (TextView) findViewById(R.id.menu_img_point);
        pointIcon.setTypeface(materialFont2);
        rightBackIcon.setTypeface(materialFont1);
        rightBackIcon.setText(getString(R.string.material_right));
        rightBackIcon.setVisibility(View.GONE);
        rightFooter = (TextView) findViewById(R.id.textView_list_footer_right);
        rightFooter.setTypeface(appFont);
        rightFooter.setVisibility(View.GONE);

    }

    /**
     * Replaces the action bar with a custom view whose two icons open drawers or run actions by
     * menu type.
     */
    private void setupActionBar(final int leftType, final int rightType) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Zero content insets on the toolbar parent let the custom view span the full width.
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(actionBarView);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.textView_title_actionbar);
        actionBarTitle.setText(apiConfig.getActionBarTitle());
        actionBarTitle.setTypeface(appFont);
        actionBarTitle.setTextSize(15);
        rightMenuIcon = (TextView) actionBarView.findViewById(R.id.textview_menu_right_icon);
        rightMenuTitle = (TextView) actionBarView.findViewById(R.id.textView_menu_right_title);
        leftMenuIcon = (TextView) actionBarView.findViewById(R.id.textview_menu_left_icon);
        leftMenuTitle = (TextView) actionBarView.findViewById(R.id.textView_menu_left_title);


        actionBarTitle.setTextColor(Color.parseColor(apiConfig.getActionBarTextColor()));
        rightMenuIcon.setTextColor(Color.parseColor(apiConfig.getActionBarTextColor()));
        rightMenuTitle.setTextColor(Color.parseColor(apiConfig.getActionBarTextColor()));
        leftMenuIcon.setTextColor(Color.parseColor(apiConfig.getActionBarTextColor()));
        leftMenuTitle.setTextColor(Color.parseColor(apiConfig.getActionBarTextColor()));

        leftMenuIcon.setTypeface(fontAwesome);
        rightMenuIcon.setTypeface(fontAwesome);
        leftMenuTitle.setTypeface(appFont);
        rightMenuTitle.setTypeface(appFont);
        rightMenuTitle.setText(apiConfig.getMnrtiText());
        leftMenuTitle.setText(apiConfig.getMnlTitle());
        // Icon glyphs come from decodeUnicodeLabel and are drawn in the FontAwesome typeface.
        leftMenuIcon.setText(decodeUnicodeLabel(apiConfig.getMnlicText()));
        rightMenuIcon.setText(decodeUnicodeLabel(apiConfig.getMnricText()));

        LinearLayout leftIconLayout = (LinearLayout) actionBarView.findViewById(R.id.linearLayout_left_icon);
        LinearLayout rightIconLayout = (LinearLayout) actionBarView.findViewById(R.id.linearLayout_right_icon);

        actionBarView.setBackgroundColor(Color.parseColor(apiConfig.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(apiConfig.getActionBarBgColor())));
        drawerLayout.setBackgroundColor(Color.parseColor(apiConfig.getMainBgColor()));

        leftIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu types 1 and 2 with no items lock the drawer and ignore the tap. Type 3 with
                // no categories locks it as well.
                if (leftPosts.size() == 0) {
                    if (leftType == 1 || leftType == 2) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                        return;
                    }
                }
                if (leftCategories.size() == 0 && leftType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerPanel);
                } else {
                    if (leftType == 4) {
                        if (NetworkUtils.isNetworkAvailable(context))
                            startActivity(new Intent(context, ActSearch.class));
                        else
                            showNoNetworkSnackbar();
                    } else if (leftType == 5) {
                        exitApp();
                    } else if (leftType == 6) {
                    } else if (leftType == 7) {
                        shareApp();
                    } else if (leftType > 0 && leftType < 4) {
                        if (drawerLayout.isDrawerOpen(rightDrawerPanel)) {
                            drawerLayout.closeDrawer(rightDrawerPanel);
                            drawerLayout.openDrawer(leftDrawerPanel);
                        } else if (!drawerLayout.isDrawerOpen(leftDrawerPanel)) {
                            drawerLayout.openDrawer(leftDrawerPanel);
                        } else if (drawerLayout.isDrawerOpen(leftDrawerPanel)) {
                            drawerLayout.closeDrawer(leftDrawerPanel);
                        }
                    }
                }
            }
        });

        rightIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left icon handler for the right drawer.
                if (rightPosts.size() == 0) {
                    if (rightType == 1 || rightType == 2) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                        return;
                    }
                }
                if (rightCategories.size() == 0 && rightType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerPanel);
                } else {
                    if (rightType == 4) {
                        if (NetworkUtils.isNetworkAvailable(context))
                            startActivity(new Intent(context, ActSearch.class));
                        else
                            showNoNetworkSnackbar();
                    } else if (rightType == 5) {
                        exitApp();
                    } else if (rightType == 6) {
                    } else if (rightType == 7) {
                        shareApp();
                    } else if (rightType > 0 && rightType < 4) {
                        if (drawerLayout.isDrawerOpen(leftDrawerPanel)) {
                            drawerLayout.closeDrawer(leftDrawerPanel);
                            drawerLayout.openDrawer(rightDrawerPanel);
                        } else if (!drawerLayout.isDrawerOpen(rightDrawerPanel)) {
                            drawerLayout.openDrawer(rightDrawerPanel);
                        } else if (drawerLayout.isDrawerOpen(rightDrawerPanel)) {
                            drawerLayout.closeDrawer(rightDrawerPanel);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the logged-in popup with logout, edit profile and change password entries. Each entry
     * dismisses the popup after its action.
     */
    private void setupUserPopup(View anchor) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.dlg_menu_logout, null); // inflating popup layout
        // Width is 240 dp converted to pixels, and height wraps the content.
        userPopup = new PopupWindow(popUpView, (int) ActMain.dpToPx(this, 240), ViewGroup.LayoutParams.WRAP_CONTENT);
        userPopup.setTouchable(true);
        // Touches outside the popup dismiss it.
        userPopup.setOutsideTouchable(true);
        userPopup.setAnimationStyle(R.anim.fab_roll_from_right);
        RelativeLayout logoutLayout = (RelativeLayout) popUpView.findViewById(R.id.dlg_menu_logout_rl_logout);
        RelativeLayout userLayout = (RelativeLayout) popUpView.findViewById(R.id.dlg_menu_logout_rl_edituser);
        RelativeLayout passLayout = (RelativeLayout) popUpView.findViewById(R.id.dlg_menu_logout_rl_chengepass);

        TextView logoutText = (TextView) popUpView.findViewById(R.id.dlg_menu_logout_txt_logout);
        logoutText.setTypeface(appFont);
        TextView logoutIcon = (TextView) popUpView.findViewById(R.id.dlg_menu_logout_img_logout);
        logoutIcon.setTypeface(materialFont2);
        TextView passText = (TextView) popUpView.findViewById(R.id.dlg_menu_logout_txt_chengepass);
        passText.setTypeface(appFont);
        TextView passIcon = (TextView) popUpView.findViewById(R.id.dlg_menu_logout_img_chengepass);
        passIcon.setTypeface(materialFont2);
        TextView userText = (TextView) popUpView.findViewById(R.id.dlg_menu_logout_txt_edituser);
        userText.setTypeface(appFont);
        TextView userIcon = (TextView) popUpView.findViewById(R.id.dlg_menu_logout_img_edituser);
        userIcon.setTypeface(materialFont2);

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation in a dialog before clearing anything.
                showLogoutDialog();
                userPopup.dismiss();
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActMain2.this, Act_CoustomEdit.class);
                startActivity(intent);
                userPopup.dismiss();
            }
        });

        passLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActMain2.this, Act_ChengePass.class);
                startActivity(intent);
                userPopup.dismiss();
            }
        });

    }
}
