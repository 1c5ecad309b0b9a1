/*
 * Shows the stored inbox messages on a portrait-only screen. onCreate builds AppConfig and the
 * typefaces, binds the views and themes them. It then fills a RecyclerView with every stored
 * message and sets the unread badge. When there are no messages, the list is hidden and an
 * empty-state layout is shown instead. refreshList and refreshBadge each open a StorageHelper,
 * query its PackageItemDao and close it again, and both run again in onResume. bindViews must run
 * before applyTheme and the refresh calls, because those methods use the bound fields.
 */
package com.mivanix.wp.inbox;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.CircularTextView;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.storage.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class ActMsgInbox extends AppCompatActivity {
    CircularTextView countBadge;
    TextView backButton;
    TextView titleView;
    TextView buyText;
    RelativeLayout barLayout;
    RecyclerView messageList;
    LinearLayout mainLayout;
    TextView emptyIconView;
    TextView emptyTextView;
    LinearLayout emptyLayout;
    Typeface iconTypeface;
    private Typeface textTypeface;
    /**
     * Static and replaced by each onCreate, before applyTheme reads it.
     */
    static AppConfig config;
    /**
     * Public and static, so it keeps the last count read by refreshBadge apart from any one
     * instance.
     */
    public static int unreadCount;
    /**
     * Localized context from LayoutHelper; AppConfig is built from this context rather than from
     * the activity itself.
     */
    private Context context;

    private void bindViews() {
        titleView = findViewById(R.id.Title);
        backButton = findViewById(R.id.back);
        barLayout = findViewById(R.id.bar);
        messageList = findViewById(R.id.rv_msg);
        mainLayout = findViewById(R.id.Ln_main);
        buyText = findViewById(R.id.bar_txt_buy);
        countBadge = findViewById(R.id.bar_txt_countbuy);
        emptyLayout = findViewById(R.id.empty_inbox);
        emptyIconView = findViewById(R.id.empty_inbox_ic);
        emptyTextView = findViewById(R.id.empty_inbox_text);
    }

    /**
     * Both the back arrow and the whole bar act as back.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        barLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Colors come from AppConfig as strings and go through Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse. The badge and empty-state views use
     * the typefaces loaded in onCreate, so this must run after they are set.
     */
    private void applyTheme() {
        mainLayout.setBackgroundColor(Color.parseColor(config.getMainBgColor()));
        titleView.setTextColor(Color.parseColor(config.getActionBarTextColor()));
        barLayout.setBackgroundColor(Color.parseColor(config.getActionBarBgColor()));
        Typeface material = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        backButton.setTypeface(material);
        backButton.setTextColor(Color.parseColor(config.getActionBarTextColor()));
        backButton.setTextSize(25);
        backButton.setText(getResources().getString(R.string.material_right));
        countBadge.setTextColor(Color.parseColor(config.getActionBarTextColor()));
        buyText.setTextColor(Color.parseColor(config.getActionBarTextColor()));
        buyText.setTypeface(iconTypeface);
        countBadge.setTypeface(textTypeface);
        // The badge is filled with the bar color and given a stroke in the bar text color.
        countBadge.setSolidColor(config.getActionBarBgColor());
        countBadge.setStrokeWidth(1);
        countBadge.setStrokeColor(config.getActionBarTextColor());
        emptyIconView.setTypeface(iconTypeface);
        emptyTextView.setTypeface(textTypeface);
        titleView.setTypeface(textTypeface);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_msg_inbox);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // LayoutHelper supplies both the localized context used for AppConfig and the layout
        // direction applied to the window below.
        LayoutHelper layoutHelper = new LayoutHelper(this);
        context = layoutHelper.getLocalizedContext();

        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        config = new AppConfig(context);
        textTypeface = config.getFontTypeface();

        // Status bar color and layout direction are set only on API 21 and up; older devices keep
        // their defaults.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(config.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        // Views are bound first, since theming, listeners and both refreshes dereference the bound
        // fields.
        bindViews();
        applyTheme();
        setupClickListeners();
        refreshList();
        refreshBadge();
    }

    /**
     * Opens a fresh StorageHelper just for this read and closes it before returning; the list is
     * already fully built by then.
     */
    public ArrayList<InboxMessage> loadMessages() {
        StorageHelper storageHelper = new StorageHelper(this);
        storageHelper.open();

        ArrayList<InboxMessage> msgList = storageHelper.getPackageItemDao().getAllMessages();
        storageHelper.close();
        return msgList;
    }

    /**
     * Reloads the list and the badge every time the screen comes back to the front, so messages
     * stored or changed while another screen was in front show up.
     */
    @Override
    protected void onResume() {
        refreshList();
        refreshBadge();
        super.onResume();
    }

    /**
     * Builds a new adapter over a freshly loaded list on each call instead of updating the old
     * one. Example: with 3 stored messages, the list shows 3 rows and the empty layout is GONE;
     * with 0, the RecyclerView is GONE and the empty layout is shown.
     */
    public void refreshList() {
        List<InboxMessage> msgList = loadMessages();
        if (msgList.size() != 0) {
            LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
            InboxAdapter adapter = new InboxAdapter(msgList, this);
            messageList.setLayoutManager(lm);
            messageList.setAdapter(adapter);
            messageList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            messageList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the rows whose seen column is 0. A nonzero count is written into the badge as text,
     * so 4 becomes "4"; a count of zero sets the badge to GONE.
     */
    public void refreshBadge() {
        StorageHelper storageHelper = new StorageHelper(this);
        storageHelper.open();

        unreadCount = storageHelper.getPackageItemDao().countUnseen();

        if (unreadCount != 0)
            countBadge.setText(unreadCount + "");
        else
            countBadge.setVisibility(View.GONE);


        storageHelper.close();
    }
}
