package com.valreria.register.Act;

import host.AppHost;

import static com.valreria.register.Act.AccountSite.toast;
import static com.valreria.register.Act.AccountSite.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.pref.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every test starts logged in, so the change form is reached from the account menu the way a user
 * reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private AccountSite s;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        s = new AccountSite();
        s.loggedIn("reza", "Reza1234");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Types all four fields in layout order (name, current, new, repeat) and then submits. Every
     * call retypes all four, so one open form can take several attempts in a row.
     */
    private void fill(Act_ChengePass a, String user, String old, String pass, String again) {
        type(a, R.id.chengepas_edt_mail, user);
        type(a, R.id.chengepas_edt_pasold, old);
        type(a, R.id.chengepas_edt_pasnew, pass);
        type(a, R.id.chengepas_edt_pasnew2, again);
        a.findViewById(R.id.chengepas_btn_chengepas).performClick();
    }

    @Test
    public void changeFromTheAccountMenuSetsTheNewPasswordAndLogsInWithIt() throws Exception {
        final Act_ChengePass a = (Act_ChengePass) s.accountMenu(R.id.dlg_menu_logout_rl_chengepass);
        // Threads alive before the submit are recorded, so the wait below looks only at threads
        // the request started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        fill(a, "reza", "Reza1234", "Neu-9876", "Neu-9876");
        // The checks below rely on the page load coming after the new password has been stored.
        AccountSite.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null);
        // the request's worker thread ends with it
        AccountSite.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !before.contains(t.getKey())
                && Arrays.toString(t.getValue()).contains("LinkedBlockingQueue.take")));
        // The site and the saved login must both hold the new password. The page load that follows
        // logs in with it.
        assertEquals("Neu-9876", s.site.store().findUser("reza").getString("user_pass"));
        assertEquals("Neu-9876", AppPrefs.getString(app, "pref_passlogin", ""));
        assertEquals(200, s.loadPage(a.webView));
        assertTrue(s.site.store().accounts.sessions.containsValue("reza"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongOldPasswordMismatchAndEmptyFieldsAreRefused() throws Exception {
        final Act_ChengePass a = (Act_ChengePass) s.accountMenu(R.id.dlg_menu_logout_rl_chengepass);
        // The empty field and the mismatch are refused before any request, so their toasts can be
        // read at once. Only the wrong current password needs a reply from the site, so that one
        // is waited for.
        fill(a, "reza", "", "Neu-9876", "Neu-9876");
        assertEquals("رمز عبور فعلی را وارد کنید", toast());
        fill(a, "reza", "Reza1234", "Neu-9876", "Neu-0000");
        assertEquals("رمز جدید و تکرار رمز جدید باید یکی باشد", toast());
        fill(a, "reza", "wrong", "Neu-9876", "Neu-9876");
        AccountSite.waitFor(() -> "رمز عبور فعلی صحیح نمی باشد".equals(toast()));
        // After all three refusals the site still has the old password.
        assertEquals("Reza1234", s.site.store().findUser("reza").getString("user_pass"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void onACableConnectionWithoutWifiOrMobileThePasswordIsChanged() throws Exception {
        final Act_ChengePass a = (Act_ChengePass) s.accountMenu(R.id.dlg_menu_logout_rl_chengepass);
        // With no Wi-Fi or mobile network info, the connection check must still let the request
        // through.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        fill(a, "reza", "Reza1234", "Neu-9876", "Neu-9876");
        AccountSite.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null);
        assertEquals("Neu-9876", s.site.store().findUser("reza").getString("user_pass"));
        // The progress dialog must be closed once the reply arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aServerErrorReplyShowsTheConnectionError() throws Exception {
        final Act_ChengePass a = (Act_ChengePass) s.accountMenu(R.id.dlg_menu_logout_rl_chengepass);
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", ex -> {
            // A length of -1 sends the 500 with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        try {
            // The app's base address is held encoded, so it is set through xorText to send the
            // request to the server that answers 500.
            WpApplication.encodedLabel = ApiResponseParser.xorText("http://127.0.0.1:" + broken.getAddress().getPort());
            fill(a, "reza", "Reza1234", "Neu-9876", "Neu-9876");
            AccountSite.waitFor(() -> a.getString(R.string.ErrorConnection).equals(toast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // A failed reply must leave the saved login password as it was.
            assertEquals("Reza1234", AppPrefs.getString(app, "pref_passlogin", ""));
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            broken.stop(0);
        }
    }
}
