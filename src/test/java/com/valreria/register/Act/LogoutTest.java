package com.valreria.register.Act;

import host.AppHost;

import static com.valreria.register.Act.AccountSite.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActMain;
import com.mivanix.wp.act.ActSplash;
import com.mivanix.wp.pref.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.delight.android.webview.AdvancedWebView;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private AccountSite s;

    @Before
    public void setUp() throws Exception {
        s = new AccountSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void logoutFromTheAccountMenuClearsTheLoginEndsTheSessionAndRestartsAtSplash() throws Exception {
        // The home screen is opened as part of the account site.
        final ActMain home = (ActMain) s.home;
        home.findViewById(R.id.menu_rl_login).performClick();
        // Login is built from the intent the home screen started, so it gets the same extras as in
        // the app.
        final Login login = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup().get();
        type(login, R.id.edt_mail, "reza");
        type(login, R.id.edt_pas, "Reza1234");
        login.findViewById(R.id.btn_login).performClick();
        AccountSite.waitFor(() -> shadowOf(login.webView).getLastLoadedUrl() != null);
        // Loading the page opens the web session on the site.
        s.loadPage(login.webView);
        assertTrue(s.site.store().accounts.sessions.containsValue("reza"));

        // logged in, the login row opens the account menu
        home.findViewById(R.id.menu_rl_login).performClick();
        // The menu popup is kept in a private field, so it is read by reflection.
        PopupWindow menu = (PopupWindow) field(home, "popupMenu");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.dlg_menu_logout_rl_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the confirm button runs before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The defaults are the opposite of the expected values, so a missing key fails the check.
        assertFalse(AppPrefs.getBoolean(home, "pref_islogin", true));
        assertEquals("", AppPrefs.getString(home, "pref_infologin", "x"));
        assertEquals("", AppPrefs.getString(home, "pref_userlogin", "x"));
        assertEquals("", AppPrefs.getString(home, "pref_passlogin", "x"));
        AdvancedWebView webView = (AdvancedWebView) field(home, "webView");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("valreria_logout_web_view"));
        // Loading the logout page is what ends the session on the site.
        s.loadPage(webView);
        assertTrue(s.site.store().accounts.sessions.isEmpty());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActSplash.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses. A field
     * declared higher up throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
