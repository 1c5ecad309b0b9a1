package com.valreria.register.Act;

import host.AppHost;

import static com.valreria.register.Act.AccountSite.fill;
import static com.valreria.register.Act.AccountSite.pick;
import static com.valreria.register.Act.AccountSite.pickPicture;
import static com.valreria.register.Act.AccountSite.row;
import static com.valreria.register.Act.AccountSite.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.Act_Map;
import com.valreria.register.MultiSelectDialog;
import com.valreria.register.SingleSelectDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Native graphics, so the PNG built below for the gallery pick holds real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    /**
     * Stops the slide timers of home screens started through AppHost, so they don't tick on into
     * the next test.
     */
    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private AccountSite s;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh AccountSite for each test, stopped again in tearDown.
        s = new AccountSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Kept so that a test can recreate this same screen.
     */
    private ActivityController<Act_CoustomRegister> screen;

    /** As Login opens it (its new-account button), with the form loaded. */
    private Act_CoustomRegister open() throws Exception {
        Login login = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup().get();
        login.findViewById(R.id.btn_new_account).performClick();
        // Login starts the screen for a result, so it must be read from the for-result queue.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(Act_CoustomRegister.class, intent).setup();
        final Act_CoustomRegister a = screen.get();
        AccountSite.waitFor(() -> ((ViewGroup) a.findViewById(R.id.coustomregister_lnmain)).getChildCount() > 0);
        return a;
    }

    /**
     * Fills every field the submit treats as required. The refusal test then breaks one field at a
     * time.
     */
    private void fillRequired(Act_CoustomRegister a) throws Exception {
        fill(a, "نام کاربری", "sara");
        fill(a, "ایمیل", "sara@example.com");
        fill(a, "رمز عبور", "Sara5678");
        fill(a, "نام", "سارا");
        fill(a, "نام خانوادگی", "کریمی");
        fill(a, "تلفن همراه", "09351112233");
        pick(a, "جنسیت", "زن");
        pick(a, "شهر", "شیراز");
    }

    /**
     * Answers null when no such account exists, which the refusal and SMS tests assert.
     */
    private JSONObject user(String login) throws Exception {
        synchronized (s.site.store()) {
            return s.site.store().findUser(login);
        }
    }

    @Test
    public void registerWithEveryFieldTypeMakesTheUserAndLogsIn() throws Exception {
        final Act_CoustomRegister a = open();
        fillRequired(a);
        fill(a, "سن", "25");
        fill(a, "درباره من", "خواننده خبرها");
        pick(a, "علاقه‌مندی‌ها", "ورزش", "اخبار");
        // Multi-select picks are joined by a bare comma, in pick order. The site saves the same
        // string.
        assertEquals("ورزش,اخبار", ((TextView) row(a, "علاقه‌مندی‌ها").findViewById(R.id.txt_value)).getText().toString());

        // map: Act_Map with the point touched on its map, confirmed
        row(a, "موقعیت روی نقشه").findViewById(R.id.lay_location_btn_map).performClick();
        Intent mapIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        // The map screen is built by hand from the intent the form started. Its result is handed
        // back below with receiveResult.
        Act_Map map = Robolectric.buildActivity(Act_Map.class, mapIntent).setup().get();
        android.view.View picker = ((ViewGroup) map.findViewById(R.id.act_map_frame)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A touch-up at 75% of the width and 25% of the height. The assertions below expect it to
        // give about lat 45 and lng 90, within 1.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, picker.getWidth() * 0.75f, picker.getHeight() * 0.25f, 0));
        map.findViewById(R.id.act_map_btn_ok).performClick();
        shadowOf(a).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        double lat = shadowOf(map).getResultIntent().getDoubleExtra("lat", 0), lng = shadowOf(map).getResultIntent().getDoubleExtra("lng", 0);
        assertEquals(45, lat, 1);
        assertEquals(90, lng, 1);
        // The field shows "lat , lng" with a space on each side of the comma. The same string is
        // saved as the location meta.
        String place = lat + " , " + lng;
        assertEquals(place, ((EditText) row(a, "موقعیت روی نقشه").findViewById(R.id.lay_location_edt_map)).getText().toString());

        // file: a picture from the gallery, uploaded to the site
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A real 40×30 PNG registered under the content URI, so the gallery pick has something to
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        row(a, "تصویر نمایه").findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_image_picker_gallery).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        // The submit must send the uploaded address, so this waits for both the upload and the
        // avatar meta pointing under /wp-content/uploads/.
        AccountSite.waitFor(() -> !s.site.store().accounts.uploads.isEmpty() && a.formData.getMetaString("avatar").contains("/wp-content/uploads/"));

        a.findViewById(R.id.coustomregister_btn).performClick();
        // A successful registration ends by loading a page in the web view. This waits for the
        // whole submit.
        AccountSite.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null);
        JSONObject sara = user("sara");
        assertEquals("Sara5678", sara.getString("user_pass"));
        assertEquals("sara@example.com", sara.getString("user_email"));
        JSONObject meta = sara.getJSONObject("meta");
        assertEquals("سارا", meta.getString("first_name"));
        // The first name is also stored as billing_first_name.
        assertEquals("سارا", meta.getString("billing_first_name"));
        assertEquals("زن", meta.getString("gender"));
        assertEquals("شیراز", meta.getString("billing_city"));
        assertEquals("ورزش,اخبار", meta.getString("interests"));
        assertEquals("خواننده خبرها", meta.getString("description"));
        assertEquals(place, meta.getString("location"));
        // The saved avatar address must be served by the site.
        assertEquals(200, AccountSite.status(meta.getString("avatar")));

        assertEquals("sara", new JSONObject(AppPrefs.getString(app, "pref_infologin", "")).getJSONObject("customer").getString("username"));
        assertTrue(AppPrefs.getBoolean(app, "pref_islogin", false));
        assertEquals(200, s.loadPage(a.webView));
        assertTrue(s.site.store().accounts.sessions.containsValue("sara"));
        // The screen hands result code 3 back to the Login that started it.
        assertEquals(3, shadowOf(a).getResultCode());

        // The edit screen loads the saved interests back from the account.
        final Act_CoustomEdit edit = (Act_CoustomEdit) s.accountMenu(R.id.dlg_menu_logout_rl_edituser);
        AccountSite.waitFor(() -> ((ViewGroup) edit.findViewById(R.id.coustomregister_lnmain)).getChildCount() > 0);
        assertEquals("ورزش,اخبار", ((TextView) row(edit, "علاقه‌مندی‌ها").findViewById(R.id.txt_value)).getText().toString());
    }

    @Test
    public void selectListsOpenWhenTheScreenIsRecreatedCloseAndOpenAgain() throws Exception {
        Act_CoustomRegister a = open();
        row(a, "جنسیت").findViewById(R.id.txt_value).performClick();
        row(a, "علاقه‌مندی‌ها").findViewById(R.id.txt_value).performClick();
        // Lets both select dialogs show before the recreate.
        shadowOf(Looper.getMainLooper()).idle();
        final Act_CoustomRegister again = screen.recreate().get();
        AccountSite.waitFor(() -> ((ViewGroup) again.findViewById(R.id.coustomregister_lnmain)).getChildCount() > 0);
        // Select dialogs open at recreation are not restored. The same picker must still work
        // afterwards.
        assertTrue(again.getFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof SingleSelectDialog || f instanceof MultiSelectDialog));
        pick(again, "جنسیت", "زن");
        assertEquals("زن", ((TextView) row(again, "جنسیت").findViewById(R.id.txt_value)).getText().toString());
    }

    @Test
    public void emptyRequiredFieldBadEmailAndBadPhoneAreRefused() throws Exception {
        Act_CoustomRegister a = open();
        // The email row gets the email-address keyboard.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) row(a, "ایمیل").findViewById(R.id.edt)).getInputType());
        fillRequired(a);
        // Only the first name is emptied. The refusal message names that field's label.
        fill(a, "نام", "");
        a.findViewById(R.id.coustomregister_btn).performClick();
        assertEquals("نام نمی تواند خالی باشد.", toast());

        fill(a, "نام", "سارا");
        fill(a, "ایمیل", "sara-at-example");
        a.findViewById(R.id.coustomregister_btn).performClick();
        // The string resource holds '#' where the field's label goes.
        assertEquals(a.getString(R.string.alarm_register_customer_invalid_meta).replace("#", "ایمیل"), toast());

        fill(a, "ایمیل", "sara@example.com");
        // Too short for a mobile number, so the phone check refuses it.
        fill(a, "تلفن همراه", "0935");
        a.findViewById(R.id.coustomregister_btn).performClick();
        assertEquals(a.getString(R.string.alarm_register_customer_invalid_meta).replace("#", "تلفن همراه"), toast());

        // Gives any request time to reach the site before asserting that no account was made and
        // no page was loaded.
        Thread.sleep(300);
        assertNull(user("sara"));
        assertNull(shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = AccountSite.PlatformGetBitmap.class)
    public void anUnreadablePictureOrAFormThatDidNotLoadShowsAMessage() throws Exception {
        Act_CoustomRegister a = open();
        // A file that doesn't exist, so the picture can't be read.
        pickPicture(a, "تصویر نمایه", Uri.fromFile(new File("/no/such/picture.png")));
        assertEquals(a.getString(R.string.image_read_error), toast());

        // With the site stopped, a fresh screen can't load its form. It shows both messages joined
        // by a newline, and submitting then reports a connection error.
        s.stop();
        final Act_CoustomRegister b = Robolectric.buildActivity(Act_CoustomRegister.class).setup().get();
        AccountSite.waitFor(() -> (b.getString(R.string.internet_error) + "\n" + b.getString(R.string.no_plugin_installed)).equals(toast()));
        b.findViewById(R.id.coustomregister_btn).performClick();
        AccountSite.waitFor(() -> b.getString(R.string.ErrorConnection).equals(toast()));
    }

    @Test
    public void withTheSmsSettingOnTheTextedCodeMustBeEnteredFirst() throws Exception {
        // Turns on the SMS step, so submitting texts a code instead of registering.
        s.site.store().accounts.setSms(1);
        final Act_CoustomRegister a = open();
        fillRequired(a);
        a.findViewById(R.id.coustomregister_btn).performClick();
        AccountSite.waitFor(() -> s.site.store().accounts.lastMessageTo("09351112233") != null);
        String sms = s.site.store().accounts.lastMessageTo("09351112233");
        // The code is the text after the first ':' of the message.
        String code = sms.substring(sms.indexOf(':') + 1).trim();
        android.app.Dialog verify = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof com.valreria.register.VerifyDialog) verify = d;

        ((EditText) verify.findViewById(R.id.dlg_verify_edt_code)).setText("00000");
        // Waits for the code-sent toast before tapping OK, so the wrong-code toast is the latest
        // one checked.
        AccountSite.waitFor(() -> "کد تایید پیامک شد.".equals(toast()));
        ((Button) verify.findViewById(R.id.dlg_verify_btn_ok)).performClick();
        assertEquals(a.getString(R.string.str_dlg_verify_wrong), toast());
        assertNull(user("sara"));

        ((EditText) verify.findViewById(R.id.dlg_verify_edt_code)).setText(code);
        ((Button) verify.findViewById(R.id.dlg_verify_btn_ok)).performClick();
        AccountSite.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null);
        // The verified phone is saved as billing_phone.
        assertEquals("09351112233", user("sara").getJSONObject("meta").getString("billing_phone"));
    }
}
