package com.valreria.register.Act;

import host.AppHost;

import static com.valreria.register.Act.AccountSite.toast;
import static com.valreria.register.Act.AccountSite.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivanix.wp.R;
import com.mivanix.wp.pref.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private AccountSite s;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        s = new AccountSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** As the home screens open it: no extras. */
    private Login open() {
        return Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup().get();
    }

    @Test
    public void loginKeepsTheAccountOpensTheWebSessionAndReturns3() throws Exception {
        // The site's password is changed first. The typed value, with its special character, must
        // then survive encoding all the way to the site.
        s.site.store().findUser("reza").put("user_pass", "Reza>1234"); // "+" in the key's Base64
        final Login a = open();
        type(a, R.id.edt_mail, "reza");
        type(a, R.id.edt_pas, "Reza>1234");
        a.findViewById(R.id.btn_login).performClick();
        AccountSite.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null);

        // The site's reply is kept as JSON in the prefs and is read back here.
        JSONObject info = new JSONObject(AppPrefs.getString(app, "pref_infologin", ""));
        assertEquals("reza", info.getJSONObject("customer").getString("username"));
        assertTrue(AppPrefs.getBoolean(app, "pref_islogin", false));
        assertEquals("reza", AppPrefs.getString(app, "pref_userlogin", ""));
        // The password is kept exactly as typed.
        assertEquals("Reza>1234", AppPrefs.getString(app, "pref_passlogin", ""));

        assertEquals(200, s.loadPage(a.webView));
        assertTrue(s.site.store().accounts.sessions.containsValue("reza"));
        // A successful login returns 3 to the opener.
        assertEquals(3, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownUserWrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        final Login a = open();
        // Empty fields are checked in order, name first and then password, both before any
        // request.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.alarm_register_customer_username), toast());
        type(a, R.id.edt_mail, "reza");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.alarm_register_customer_password), toast());

        type(a, R.id.edt_pas, "wrong");
        a.findViewById(R.id.btn_login).performClick();
        // The previous message is passed in, so the read that follows expects the site's reply.
        AccountSite.waitForToast(a.getString(R.string.alarm_register_customer_password));
        assertEquals(a.getString(R.string.alarm_async_LoginCustomer_invalid_pass), toast());

        // The password field still holds "wrong" from the step above.
        type(a, R.id.edt_mail, "nobody");
        a.findViewById(R.id.btn_login).performClick();
        AccountSite.waitForToast(a.getString(R.string.alarm_async_LoginCustomer_invalid_pass));
        assertEquals(a.getString(R.string.alarm_async_LoginCustomer_ivalid_user), toast());

        assertFalse(AppPrefs.getBoolean(app, "pref_islogin", false));
        // No page load means no web session was started.
        assertNull(shadowOf(a.webView).getLastLoadedUrl());
        assertFalse(a.isFinishing());
    }
}
