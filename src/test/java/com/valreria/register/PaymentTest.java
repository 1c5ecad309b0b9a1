package com.valreria.register;

import static com.valreria.register.VipOrdersTest.logIn;
import static com.valreria.register.VipOrdersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.Act.Act_Gateway;
import com.valreria.register.Act.Act_InfoOrder;
import com.valreria.register.Act.Act_Payment;
import com.valreria.register.http.RegisterRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

import host.AppHost;
import site.SiteServer;

/** Buying a VIP plan or a single item: Act_Payment opens /valreria/meta_sale_pay?in=... in the browser. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }

    SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        // Points the app at this test's site, deriving the value from its base URL.
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
        // Brings the app to its home screen first. The @After stops that screen's timers.
        AppHost.follow(site.baseUrl(), 20000);
        logIn(site, "reza");
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** Taps a list row as a finger would. */
    public static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // not a double tap
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the row's centre. getLeft and getTop are relative to the
        // list, as the list's touch events expect.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the address as a browser would (escaping what a URL can't hold); answers status and page. */
    public static String[] browse(String address) throws Exception {
        Uri u = Uri.parse(address);
        // as a browser sends it: a '+' of the address stays one, not a space
        String url = new URI(u.getScheme(), u.getEncodedAuthority(), u.getPath(), u.getQuery(), null).toASCIIString().replace("+", "%2B");
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        // Error statuses are read from the error stream, so the site's page is still returned
        // rather than an exception thrown.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        // The status comes first and the UTF-8 body second.
        return new String[]{String.valueOf(c.getResponseCode()), out.toString("UTF-8")};
    }

    /** Opens the site's post in ActViewPost with the extras a post list sends (ActMain, ActFilter, ActSearch). */
    public static ActViewPost openPost(SiteServer site, int id) throws Exception {
        // Takes the first post the site's API answers for that id. It throws if none comes back.
        Post2 post = ApiResponseParser.parsePostList(RuntimeEnvironment.getApplication(), browse(site.baseUrl()
                + "/wp-json/valreria/api/v1/post/get?in={\"filter\":{\"post_id\":[\"" + id + "\"]}}")[1]).get(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class).putExtra("id", post.getId())
                .putExtra("ext_json_post", Post2.toJson(post).toString()).putExtra("parentList", "mainPost")
                .putExtra("commentCount", post.getCommentCount());
        return Robolectric.buildActivity(ActViewPost.class, open).setup().get();
    }

    /** The pay address the browser was sent to, checked for the site's pay page; answers its in= JSON. */
    JSONObject payRequest(Activity payment) throws Exception {
        Intent browser = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String address = browser.getData().toString();
        assertTrue(address, address.startsWith(site.baseUrl() + "/valreria/meta_sale_pay?in="));
        // The payment screen finishes once it hands over to the browser.
        assertTrue(payment.isFinishing());
        String[] page = browse(address);
        assertEquals(page[1], "200", page[0]);
        assertTrue(page[1], page[1].contains("پرداخت نشده است"));
        // The query was checked to start with "in=". substring(3) leaves the decoded JSON.
        return new JSONObject(browser.getData().getQuery().substring(3));
    }

    @Test
    public void vipPlanFromTheOrdersScreenOpensThePayPage() throws Exception {
        Activity orders = Robolectric.buildActivity(Act_InfoOrder.class).setup().get();
        orders.findViewById(R.id.act_infoorder_txt_buyvip).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        Activity payment = Robolectric.buildActivity(Act_Payment.class, next).setup().get();
        List<String> texts = AppHost.visibleTexts(payment.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("زرین‌پال") && texts.contains("بانک ملت"));

        payment.findViewById(R.id.act_pay_btn).performClick();
        // The gateway is checked first, then the plan.
        assertEquals("روش پرداخت را انتخاب کنید.", ShadowToast.getTextOfLatestToast());
        // Row 0 of the gateways and, below, row 1 of the plans. The expected JSON shows these give
        // zarinpal and vip90.
        tap((RecyclerView) payment.findViewById(R.id.act_pay_recy), 0);
        payment.findViewById(R.id.act_pay_btn).performClick();
        assertEquals("اشتراک راانتخاب کنید.", ShadowToast.getTextOfLatestToast());
        tap((RecyclerView) payment.findViewById(R.id.act_pay_recy_vip), 1);
        payment.findViewById(R.id.act_pay_btn).performClick();

        JSONObject in = payRequest(payment);
        // Compared as a string, so key order counts too.
        assertEquals("{\"gateway\":\"zarinpal\",\"username\":\"reza\",\"type\":\"subscript\",\"subscript_id\":\"vip90\"}", in.toString());
        JSONObject order = site.store().findUser("reza").getJSONArray("orders").getJSONObject(0);
        assertEquals("vip90", order.getString("subscript_id"));
        // The order is placed unpaid, and no VIP days are granted before payment.
        assertEquals(0, order.getInt("payed"));
        assertEquals(0, site.store().findUser("reza").getInt("vip_time"));
    }

    @Test
    public void singleItemFromThePostsPaymentDialogOpensThePayPage() throws Exception {
        ActViewPost view = openPost(site, 17);
        // Row 2 of the post's custom fields is the one that opens the payment dialog.
        tap((RecyclerView) view.findViewById(R.id.act_view_rcv_cf), 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.valreria.register.Act.PaymentDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msmeta_txt_play).performClick();
        Intent next = shadowOf(view).getNextStartedActivity();
        Activity payment = Robolectric.buildActivity(Act_Payment.class, next).setup().get();
        List<String> texts = AppHost.visibleTexts(payment.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("عنوان پست : دوره آموزشی عکاسی"));
        assertTrue(texts.toString(), texts.contains("عنوان خرید : درس اول"));
        assertTrue(texts.toString(), texts.contains("قیمت : 20000 تومان"));

        tap((RecyclerView) payment.findViewById(R.id.act_pay_recy), 0);
        payment.findViewById(R.id.act_pay_btn).performClick();
        JSONObject in = payRequest(payment);
        assertEquals("{\"gateway\":\"zarinpal\",\"username\":\"reza\",\"type\":\"single\",\"post\":\"17\",\"meta_key\":\"link_lesson1\"}", in.toString());
        JSONArray orders = site.store().findUser("reza").getJSONArray("orders");
        assertEquals("link_lesson1", orders.getJSONObject(0).getString("meta_key"));
        assertEquals(0, orders.getJSONObject(0).getInt("payed"));
    }

    @Test
    public void launchedWithoutExtrasThePickerBuysAPlanForALoginWithAPlus() throws Exception {
        // Logging in by an email with a '+' checks that the '+' survives the pay address.
        site.store().findUser("reza").put("user_email", "reza+vip@example.com");
        logIn(site, "reza+vip@example.com");
        // Built without extras, so the screen offers the plan picker.
        Activity payment = Robolectric.buildActivity(Act_Payment.class).setup().get();
        tap((RecyclerView) payment.findViewById(R.id.act_pay_recy), 0);
        payment.findViewById(R.id.act_pay_btn).performClick();
        assertEquals("اشتراک راانتخاب کنید.", ShadowToast.getTextOfLatestToast());
        tap((RecyclerView) payment.findViewById(R.id.act_pay_recy_vip), 1);
        payment.findViewById(R.id.act_pay_btn).performClick();

        // as the site reads its query, '+' standing for a space
        Uri address = shadowOf(payment).peekNextStartedActivity().getData();
        assertEquals("reza+vip@example.com", new JSONObject(address.getQueryParameter("in")).getString("username"));
        assertEquals("vip90", payRequest(payment).getString("subscript_id"));
    }

    /** Keeps what the web view was asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test reads what the activity posted once setup returns.
         */
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            PostingWebView.url = url;
            PostingWebView.body = body;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void theGatewayPostsItsValueAsAFormFieldOrSaysTheBrowserIsMissing() throws Exception {
        site.store().findUser("reza").put("user_email", "reza+vip@example.com");
        String value = RegisterRequests.paymentJson("zarinpal", "reza+vip@example.com", "subscript", "vip90");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_Gateway.class)
                .putExtra(Act_Gateway.urlExtraKey, RegisterRequests.getSalePayUrl()).putExtra(Act_Gateway.valueExtraKey, value);
        Robolectric.buildActivity(Act_Gateway.class, open).setup();
        HttpURLConnection post = (HttpURLConnection) new java.net.URL(PostingWebView.url).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(PostingWebView.body);
        assertEquals(200, post.getResponseCode());
        assertEquals("vip90", site.store().findUser("reza").getJSONArray("orders").getJSONObject(0).getString("subscript_id"));

        AppPrefs.putInt(RuntimeEnvironment.getApplication(), AppPrefs.gatewayStateKey, 2);
        // checkActivities(true) makes starting an intent that no activity resolves fail, as with
        // no browser installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity browser = Robolectric.buildActivity(Act_Gateway.class, open).setup().get();
        assertEquals("مرورگری برای باز کردن درگاه پرداخت پیدا نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
    }
}
