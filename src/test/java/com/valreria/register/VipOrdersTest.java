package com.valreria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.Act.Act_InfoOrder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import host.AppHost;
import site.SiteServer;

/** Orders and VIP days (menu type 12): POST /valreria/meta_sale_uinfo. */
@RunWith(RobolectricTestRunner.class)
public class VipOrdersTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }

    SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        // Points the app at this test's site.
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** Logs in as the app's Login screen leaves it: the account JSON, the flag and the name typed. */
    public static void logIn(SiteServer site, String name) throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        JSONObject user = site.store().findUser("reza");
        AppPrefs.putString(c, "pref_infologin", site.store().account(user).put("error", 1).toString());
        AppPrefs.putBoolean(c, "pref_islogin", true);
        AppPrefs.putString(c, "pref_userlogin", name);
    }

    /**
     * Polls for up to 10 s, idling the main looper between checks. It doesn't fail on timeout: the
     * assertion after it does. The last idle runs what the final check left posted.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ordersItemInTheMenuShowsVipDaysAndOrders() throws Exception {
        // Seeds VIP days and an unpaid order before the app starts.
        site.store().setVipDays("reza", 12);
        site.store().placeOrder(new JSONObject("{\"gateway\":\"zarinpal\",\"username\":\"reza\",\"type\":\"subscript\",\"subscript_id\":\"vip30\"}"));
        logIn(site, "reza");
        Activity main = AppHost.follow(site.baseUrl(), 20000);
        ListView menu = main.findViewById(R.id.drawer_list_right);
        // Takes the last menu item of type 12. If there is none, at stays -1.
        int at = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((Post) menu.getAdapter().getItem(i)).getType() == 12) at = i;
        menu.performItemClick(null, at, at);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Act_InfoOrder.class.getName(), next.getComponent().getClassName());

        final Activity orders = Robolectric.buildActivity(Act_InfoOrder.class, next).setup().get();
        // The loader hides once the orders have arrived.
        waitFor(() -> orders.findViewById(R.id.act_infoorder_rlloader).getVisibility() == View.GONE);
        List<String> texts = AppHost.visibleTexts(orders.getWindow().getDecorView());
        // The day count is shown in Persian digits.
        assertTrue(texts.toString(), texts.contains("تعداد روز باقیمانده از اشتراک : ۱۲"));
        assertTrue(texts.toString(), texts.contains("نام محصول : اشتراک 30 روزه"));
        assertTrue(texts.toString(), texts.contains("وضعیت : پرداخت نشده"));
        assertTrue(texts.toString(), texts.contains("نام : رضا"));
    }

    /** success false: the site's data.msg is shown and the screen stays on its loader. */
    @Test
    public void unknownUserShowsTheSitesMessage() throws Exception {
        AppHost.follow(site.baseUrl(), 20000);
        logIn(site, "nobody");
        final Activity orders = Robolectric.buildActivity(Act_InfoOrder.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("کاربر یافت نشد", ShadowToast.getTextOfLatestToast());
        // On failure the loader stays visible.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.act_infoorder_rlloader).getVisibility());
    }
}
