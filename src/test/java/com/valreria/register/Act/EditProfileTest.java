package com.valreria.register.Act;

import host.AppHost;

import static com.valreria.register.Act.AccountSite.fill;
import static com.valreria.register.Act.AccountSite.pick;
import static com.valreria.register.Act.AccountSite.pickPicture;
import static com.valreria.register.Act.AccountSite.row;
import static com.valreria.register.Act.AccountSite.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.pref.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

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

    /**
     * The form rows are built after the activity opens. Reading them before this wait would find
     * none.
     */
    private Act_CoustomEdit open() throws Exception {
        final Act_CoustomEdit a = (Act_CoustomEdit) s.accountMenu(R.id.dlg_menu_logout_rl_edituser);
        AccountSite.waitFor(() -> ((ViewGroup) a.findViewById(R.id.coustomregister_lnmain)).getChildCount() > 0);
        return a;
    }

    @Test
    public void editFromTheAccountMenuSavesTheFormOnTheSite() throws Exception {
        s.loggedIn("reza", "Reza1234");
        final Act_CoustomEdit a = open();
        assertEquals("رضا", ((EditText) row(a, "نام").findViewById(R.id.edt)).getText().toString());
        // the multi-select (chack_box) field is built, holding the saved value
        assertEquals("فناوری", ((TextView) row(a, "علاقه‌مندی‌ها").findViewById(R.id.txt_value)).getText().toString());

        fill(a, "نام", "علی");
        // Picking toggles the choice. Picking the saved value deselects it, so the site receives
        // the other two joined by a comma with no space: "ورزش,اخبار".
        pick(a, "علاقه‌مندی‌ها", "فناوری", "ورزش", "اخبار");
        a.findViewById(R.id.coustomregister_btn).performClick();
        AccountSite.waitFor(a::isFinishing);

        JSONObject meta = s.site.store().findUser("reza").getJSONObject("meta");
        assertEquals("علی", meta.getString("first_name"));
        assertEquals("ورزش,اخبار", meta.getString("interests"));
        // A field that was not touched keeps its saved value after the save.
        assertEquals("احمدی", meta.getString("last_name"));
        // The cached login info in the prefs is updated with the new name as well.
        assertEquals("علی", new JSONObject(AppPrefs.getString(app, "pref_infologin", "")).getJSONObject("meta").getString("first_name"));
    }

    @Test
    public void anEmptyRequiredFieldOrAStalePasswordSavesNothing() throws Exception {
        s.loggedIn("reza", "Reza1234");
        // A saved password that no longer matches the site's must make the save fail at the site.
        AppPrefs.putString(app, "pref_passlogin", "old-password");
        final Act_CoustomEdit a = open();
        // An empty required field is refused locally, with no request.
        fill(a, "نام", "");
        a.findViewById(R.id.coustomregister_btn).performClick();
        assertEquals("نام نمی تواند خالی باشد.", toast());

        fill(a, "نام", "علی");
        a.findViewById(R.id.coustomregister_btn).performClick();
        // The earlier message is passed in. The read after it expects the site's refusal of the
        // stale password.
        AccountSite.waitForToast("نام نمی تواند خالی باشد.");
        assertEquals("رمز عبور صحیح نمی باشد.", toast());
        assertFalse(a.isFinishing());
        // Neither the site nor the cached login info may change.
        assertEquals("رضا", s.site.store().findUser("reza").getJSONObject("meta").getString("first_name"));
        assertTrue(AppPrefs.getString(app, "pref_infologin", "").contains("رضا"));
    }

    @Test
    @Config(shadows = AccountSite.PlatformGetBitmap.class)
    public void anUnreadablePictureOrAFailedUploadShowsAMessageAndKeepsTheSavedPicture() throws Exception {
        String saved = s.site.baseUrl() + "/wp-content/uploads/saved.jpg";
        // The store is shared with the running site, so it is changed while holding its lock.
        synchronized (s.site.store()) {
            s.site.store().findUser("reza").getJSONObject("meta").put("avatar", saved);
        }
        s.loggedIn("reza", "Reza1234");
        final Act_CoustomEdit a = open();
        // A file that does not exist fails to read before any upload.
        pickPicture(a, "تصویر نمایه", Uri.fromFile(new File("/no/such/picture.png")));
        assertEquals(a.getString(R.string.image_read_error), toast());
        assertEquals(saved, a.meta.getMetaString("avatar"));

        Uri picture = Uri.parse("content://media/external/images/media/7");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 40×30 PNG decodes without error, so the failure that follows can only come from
        // the upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The site is stopped before the pick, so the upload fails with a connection error.
        s.stop();
        pickPicture(a, "تصویر نمایه", picture);
        AccountSite.waitForToast(a.getString(R.string.image_read_error));
        assertEquals(a.getString(R.string.ErrorConnection), toast());
        // The saved picture stays after both failures.
        assertEquals(saved, a.meta.getMetaString("avatar"));
    }
}
