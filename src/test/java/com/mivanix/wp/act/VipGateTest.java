package com.mivanix.wp.act;

import static com.valreria.register.PaymentTest.openPost;
import static com.valreria.register.PaymentTest.tap;
import static com.valreria.register.VipOrdersTest.logIn;
import static com.valreria.register.VipOrdersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.valreria.register.Act.Login;
import com.valreria.register.Act.PaymentDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import site.SiteServer;

/**
 * The VIP gate on a post's fields (F-wp-vip-account). Post 17's fields: 0 free text, 1 text for VIP
 * only, 2 link sold singly only, 3 link for VIP or sold singly.
 */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }

    SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
        AppHost.follow(site.baseUrl(), 20000);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** Taps the field and waits for what the gate does: a started screen (answered) or a dialog (null). */
    Intent open(ActViewPost post, int field) throws Exception {
        // Kept so that a dialog left from an earlier tap does not count as this tap's answer.
        final Dialog before = ShadowDialog.getLatestDialog();
        // Cleared so that only a toast from this tap ends the wait.
        ShadowToast.reset();
        tap((RecyclerView) post.findViewById(R.id.act_view_rcv_cf), field);
        final Intent[] started = new Intent[1];
        // The wait ends on a started screen, a new PaymentDialog, or a toast carrying the site's
        // refusal.
        waitFor(() -> (started[0] = shadowOf(post).getNextStartedActivity()) != null
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PaymentDialog
                || ShadowToast.getLatestToast() != null);
        // Null for both a dialog and a toast. Callers tell them apart by the latest dialog or
        // toast.
        return started[0];
    }

    static boolean shown(Dialog d, int id) {
        // Throws a NullPointerException if the dialog has no view with this id.
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void freeFieldOpensAtOnceAndAPaidOneAsksForLogin() throws Exception {
        ActViewPost post = openPost(site, 17);
        Intent text = open(post, 0);
        assertEquals(Act_ShowContent.class.getName(), text.getComponent().getClassName());
        assertEquals("این دوره ده درس دارد.", text.getStringExtra(Act_ShowContent.EXTRA_TEXT));

        // Tapped directly, not through open(). The login prompt is not a PaymentDialog, so open()
        // would wait until it timed out.
        tap((RecyclerView) post.findViewById(R.id.act_view_rcv_cf), 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(post.getString(R.string.alert_login), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Before login, the paid field must start nothing.
        assertNull(shadowOf(post).getNextStartedActivity());
        ((androidx.appcompat.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutVipDaysOrOrdersThePaymentDialogOffersWhatTheFieldAllows() throws Exception {
        logIn(site, "reza");
        ActViewPost post = openPost(site, 17);
        assertNull(open(post, 1));
        Dialog d = ShadowDialog.getLatestDialog();
        // Field 1 is VIP-only, so only the dlg_msmeta_txt_down option shows.
        assertTrue(shown(d, R.id.dlg_msmeta_txt_down) && !shown(d, R.id.dlg_msmeta_txt_play));
        // Dismissed so that the next open() sees a new dialog.
        d.dismiss();
        assertNull(open(post, 2));
        d = ShadowDialog.getLatestDialog();
        assertTrue(!shown(d, R.id.dlg_msmeta_txt_down) && shown(d, R.id.dlg_msmeta_txt_play));
        d.dismiss();
        assertNull(open(post, 3));
        d = ShadowDialog.getLatestDialog();
        assertTrue(shown(d, R.id.dlg_msmeta_txt_down) && shown(d, R.id.dlg_msmeta_txt_play));
    }

    @Test
    public void vipDaysOpenOnlyTheFieldsThatAllowVip() throws Exception {
        // Set before logIn, so the login sees the 5 VIP days.
        site.store().setVipDays("reza", 5);
        logIn(site, "reza");
        ActViewPost post = openPost(site, 17);
        Intent notes = open(post, 1);
        assertEquals("نور، ترکیب‌بندی و رنگ.", notes.getStringExtra(Act_ShowContent.EXTRA_TEXT));
        // Field 3 allows VIP, so VIP days open its link.
        assertEquals(site.baseUrl() + "/?p=14", open(post, 3).getStringExtra(Act_Webview.EXTRA_URL));
        // Field 2 is sold singly only, so VIP days do not open it.
        assertNull(open(post, 2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
    }

    @Test
    public void onlyAPaidOrderForTheFieldOpensItsSingleSale() throws Exception {
        logIn(site, "reza");
        // An order for the single sale of post 17's link_lesson1 meta key, which is field 2. It
        // stays unpaid until markPaid.
        JSONObject order = site.store().placeOrder(new JSONObject(
                "{\"gateway\":\"zarinpal\",\"username\":\"reza\",\"type\":\"single\",\"post\":\"17\",\"meta_key\":\"link_lesson1\"}"));
        ActViewPost post = openPost(site, 17);
        // An unpaid order still leads to the payment dialog.
        assertNull(open(post, 2));
        ShadowDialog.getLatestDialog().dismiss();

        site.store().markPaid(order.getString("payment_token"));
        assertEquals(site.baseUrl() + "/?p=12", open(post, 2).getStringExtra(Act_Webview.EXTRA_URL));
        // The paid order covers one meta key only, so field 3 stays closed.
        assertNull(open(post, 3));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
    }

    @Test
    public void theSitesRefusalIsShownAsItsMessage() throws Exception {
        // The site does not know "nobody", so its refusal text shows as a toast instead of the
        // payment dialog.
        logIn(site, "nobody");
        ActViewPost post = openPost(site, 17);
        assertNull(open(post, 1));
        assertEquals("کاربر یافت نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof PaymentDialog));
    }
}
