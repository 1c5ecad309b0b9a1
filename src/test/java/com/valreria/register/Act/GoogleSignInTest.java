package com.valreria.register.Act;

import host.AppHost;

import static com.valreria.register.Act.AccountSite.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * Google's sign-in service is not rebuilt: the app's sign-in intent is launched through the served
 * client library, and the test, as the run's host, answers it the way the service does (extras
 * googleSignInAccount and googleSignInStatus, read by GoogleSignIn.getSignedInAccountFromIntent).
 * The account is built with GoogleSignInAccount's public static factory zaa(...) (its only one that
 * takes an id token; createDefault/fromAccount carry none).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private AccountSite s;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        s = new AccountSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** An id token as Google signs it: header.claims.signature (the stand-in site reads the claims). */
    static String idToken(String sub, String email) throws Exception {
        // The claims carry sub, email and both names. They are encoded URL-safe with no padding or
        // line breaks, as token segments are. The header and signature parts are fixed.
        JSONObject claims = new JSONObject().put("sub", sub).put("email", email).put("given_name", "مینا").put("family_name", "رحیمی");
        return "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(claims.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".c2ln";
    }

    /**
     * Clicks the Google button and checks that the sign-in request was started under code 9001.
     * The result is delivered back under that code.
     */
    private ShadowActivity.IntentForResult launch(Login a) {
        a.findViewById(R.id.btn_google_login).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        return signIn;
    }

    @Test
    public void aSignedInGoogleAccountRegistersOnTheSiteAndLogsIn() throws Exception {
        final Login a = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup().get();
        ShadowActivity.IntentForResult signIn = launch(a);
        // The account id and the token's sub are the same value. The app later keeps that value as
        // the login password.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1001", idToken("g-1001", "mina@gmail.com"), "mina@gmail.com",
                "مینا رحیمی", "مینا", "رحیمی", null, 4102444800L, "g-1001", new java.util.HashSet<>());
        // The extra names are the ones the sign-in library reads the account and status from.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        AccountSite.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null);

        JSONObject mina = s.site.store().findUser("mina@gmail.com");
        assertEquals("مینا", mina.getJSONObject("meta").getString("first_name"));
        // A value of 1 shows the site account was created by this sign-in.
        assertEquals(1, a.newRegistered);
        assertEquals("mina@gmail.com", AppPrefs.getString(app, "pref_userlogin", ""));
        assertEquals("g-1001", AppPrefs.getString(app, "pref_passlogin", ""));
        assertTrue(AppPrefs.getBoolean(app, "pref_is_logingoogle", false));
        assertEquals(200, s.loadPage(a.webView));
        assertTrue(s.site.store().accounts.sessions.containsValue(mina.getString("user_login")));
        // A successful login returns 3 to the opener, as a password login does.
        assertEquals(3, shadowOf(a).getResultCode());

        // the Google id, kept as the password, is taken by the profile edit too
        final Act_CoustomEdit edit = (Act_CoustomEdit) s.accountMenu(R.id.dlg_menu_logout_rl_edituser);
        AccountSite.waitFor(() -> ((android.view.ViewGroup) edit.findViewById(R.id.coustomregister_lnmain)).getChildCount() > 0);
        AccountSite.fill(edit, "نام", "مینو");
        AccountSite.fill(edit, "تلفن همراه", "09351112244");
        AccountSite.pick(edit, "جنسیت", "زن");
        AccountSite.pick(edit, "شهر", "شیراز");
        // The save only succeeds if the Google id, kept as the password, is accepted by the site.
        edit.findViewById(R.id.coustomregister_btn).performClick();
        AccountSite.waitFor(edit::isFinishing);
        assertEquals("مینو", s.site.store().findUser("mina@gmail.com").getJSONObject("meta").getString("first_name"));
    }

    @Test
    public void aCancelledSignInReachesNoSite() throws Exception {
        final Login a = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup().get();
        ShadowActivity.IntentForResult signIn = launch(a);
        // A cancelled sign-in sends only a status, with no account.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        assertEquals("خطا در لاگین گوگل", toast());
        // No page load means no site login was attempted.
        assertNull(shadowOf(a.webView).getLastLoadedUrl());
    }
}
