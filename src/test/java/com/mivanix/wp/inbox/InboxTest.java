package com.mivanix.wp.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.mivanix.wp.act.StartedApp;
import com.mivanix.wp.storage.StorageHelper;
import com.mivanix.wp.storage.inbox.PackageItemDao;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import site.SiteServer;

/** ActMsgInbox (menu type 15): the stored messages, the unseen count, a tap per type, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    SiteServer site;
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<ActMsgInbox> controller;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        StartedApp.start(site);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Every message carries a time, because received notifications without one are not stored.
     */
    static void receive(String body, String action, String value) throws Exception {
        OneSignal.receiveNotification(body, new JSONObject().put("value", value).put("action", action).put("time", 1715000000000L));
    }

    /**
     * Opens its own helper and closes it, so each call reads the rows as they are now.
     */
    static List<InboxMessage> stored() {
        StorageHelper storage = new StorageHelper(RuntimeEnvironment.getApplication());
        storage.open();
        List<InboxMessage> messages = storage.getPackageItemDao().getAllMessages();
        storage.close();
        return messages;
    }

    void openInbox() {
        controller = Robolectric.buildActivity(ActMsgInbox.class).setup();
        list = controller.get().findViewById(R.id.rv_msg);
        // Runs the main-thread work queued during setup, so the list is filled and laid out before
        // any rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        // Only laid-out positions have a holder; any other position would give null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    Intent tap(int position) {
        row(position).performClick();
        // The intent the click started, or null if it started none.
        return shadowOf(app).getNextStartedActivity();
    }

    TextView badge() {
        return controller.get().findViewById(R.id.bar_txt_countbuy);
    }

    @Test
    public void tapOpensEachTypeAndMarksItSeen() throws Exception {
        // any action other than 1, 2 and 3 is a message whose value is its HTML text
        receive("خوش آمدید", "4", "<p>متن پیام</p>");
        receive("پیوند تازه", "1", site.baseUrl() + "/?p=14");
        receive("نوشته تازه", "2", "13");
        receive("دسته ورزش", "3", "6");
        openInbox();
        // Rows come in the order received. All four are unseen, so the badge shows 4.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("4", badge().getText().toString());

        Intent message = tap(0);
        // the seen row's holder, bound again to an unseen message, is no longer dimmed
        InboxAdapter.InboxViewHolder holder = (InboxAdapter.InboxViewHolder) list.findViewHolderForAdapterPosition(0);
        // A seen row is dimmed to alpha 190. Holders are reused, so a bind must also restore 255
        // for an unseen row.
        assertEquals(190, holder.rowLayout.getBackground().getAlpha());
        ((InboxAdapter) list.getAdapter()).onBindViewHolder(holder, 1);
        assertEquals(255, holder.rowLayout.getBackground().getAlpha());
        ((InboxAdapter) list.getAdapter()).onBindViewHolder(holder, 0);
        // The holder was bound back to position 0 above, so the list shows its own row again.
        assertEquals(ActViewMsg.class.getName(), message.getComponent().getClassName());
        assertEquals("خوش آمدید", message.getStringExtra("title"));
        assertEquals("<p>متن پیام</p>", message.getStringExtra("content"));
        assertEquals(site.baseUrl() + "/?p=14", tap(1).getStringExtra(Act_Webview.EXTRA_URL));
        Intent post = tap(2);
        assertEquals(ActViewPost.class.getName(), post.getComponent().getClassName());
        // The post id arrives as the text "13" and is passed on as an int.
        assertEquals(13, post.getIntExtra("id", 0));
        Intent category = tap(3);
        // The category id stays a String.
        assertEquals("6", category.getStringExtra("cat_id"));
        // ActFilter reads the category id as a String and lists its posts.
        ActFilter filter = Robolectric.buildActivity(ActFilter.class, category).setup().get();
        RecyclerView posts = filter.findViewById(R.id.recyclerview_act_filter);
        StartedApp.waitFor(() -> posts.getAdapter().getItemCount() == 1);

        // Pausing and resuming recounts the unseen messages. With all four tapped, the badge
        // hides.
        controller.pause().resume();
        assertEquals(View.GONE, badge().getVisibility());
        for (InboxMessage m : stored())
            assertEquals(1, m.getSeen());
    }

    @Test
    public void longPressSharesALinkOrDeletesAMessage() throws Exception {
        receive("پیوند تازه", "1", site.baseUrl() + "/?p=14");
        receive("دسته ورزش", "3", "6");
        receive("خوش آمدید", "4", "<p>متن پیام</p>");
        openInbox();

        row(2).performLongClick();
        // A long press on a message row offers delete.
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.delete).getVisibility());
        row(0).performLongClick();
        View menu = row(0).findViewById(R.id.show_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        row(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a newline, then the address. The menu closes after
        // sharing.
        assertEquals("پیوند تازه\n" + site.baseUrl() + "/?p=14", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, menu.getVisibility());

        row(1).performLongClick();
        // A category row offers no share.
        assertEquals(View.GONE, row(1).findViewById(R.id.share).getVisibility());
        row(1).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete removes the row from both the list and the store, and the link row stays first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, stored().size());
        assertEquals("LINK", stored().get(0).getType());
    }

    @Test
    public void anEmptyInboxShowsItsEmptyLayout() {
        openInbox();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_inbox).getVisibility());
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void listingTheMessagesClosesItsCursor() throws Exception {
        List<SQLiteCursor> cursors = new ArrayList<>();
        // This cursor factory records every cursor the in-memory database hands out.
        SQLiteDatabase db = SQLiteDatabase.create((database, driver, table, query) -> {
            SQLiteCursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        });
        new StorageHelper(app).onCreate(db);
        InboxMessage m = new InboxMessage();
        m.setTitle("خوش آمدید");
        new PackageItemDao(db).insertMessage(m);
        assertEquals(1, new PackageItemDao(db).getAllMessages().size());
        // The first recorded cursor must be closed once the list has been read.
        assertTrue(cursors.get(0).isClosed());
        db.close();
    }
}
