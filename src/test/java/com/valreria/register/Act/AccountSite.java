package com.valreria.register.Act;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.pref.AppPrefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import host.AppHost;
import site.SiteServer;

/**
 * The account tests' shared steps: the stand-in site with the register form the startup sync
 * keeps, bounded waits, and the device's part of the hidden web views (loading a page, keeping the
 * site's session cookie, then telling the page's WebViewClient it finished).
 */
class AccountSite {
    final SiteServer site;
    /**
     * Only the "name=value" part of the last Set-Cookie is kept. For example, "sid=abc; Path=/"
     * gives "sid=abc". It is sent back on later loads.
     */
    private String cookie;

    AccountSite() throws Exception {
        this(false);
    }

    /** sms: the site's SMS setting is on from the start (the startup sync keeps it). */
    AccountSite(boolean sms) throws Exception {
        site = SiteServer.start(0);
        // Set before the startup sync, which keeps the site's settings as they are at that moment.
        if (sms) site.store().accounts.setSms(1);
        home = AppHost.follow(site.baseUrl(), 30_000);
    }

    /** The home screen the startup sync opened (which also kept the site's settings and register form). */
    final Activity home;

    /** Loads the web view's last requested page on the site as the device would; returns its status. */
    int loadPage(WebView webView) throws Exception {
        // The shadow web view loads nothing itself. The last requested URL is fetched here with
        // the kept cookie.
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        int status = c.getResponseCode();
        // For a header sent several times, getHeaderField returns the last value.
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        c.disconnect();
        // onPageFinished is called only after the fetch, so the page's client sees the site's
        // session already set.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return status;
    }

    /** Logged in as the login screen leaves it: its four prefs from the site's login answer. */
    void loggedIn(String user, String pass) throws Exception {
        // The raw answer is stored as pref_infologin. An error status makes getInputStream throw
        // before any pref is written.
        org.json.JSONObject in = new org.json.JSONObject().put("user_name", user).put("password", pass);
        HttpURLConnection c = (HttpURLConnection) new URL(site.baseUrl() + "/valreria/login_register_form").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("in=" + java.net.URLEncoder.encode(in.toString(), "UTF-8")).getBytes("UTF-8"));
        InputStream body = c.getInputStream();
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = body.read(b)) > 0; ) buf.write(b, 0, n);
        android.content.Context app = RuntimeEnvironment.getApplication();
        AppPrefs.putString(app, "pref_infologin", buf.toString("UTF-8"));
        AppPrefs.putBoolean(app, "pref_islogin", true);
        AppPrefs.putString(app, "pref_passlogin", pass);
        AppPrefs.putString(app, "pref_userlogin", user);
    }

    /** Opens the home screen's account menu (logged in) and taps the row; returns the screen it starts. */
    Activity accountMenu(int rowId) throws Exception {
        // The account row opens a popup menu whose rows are reachable only through the private
        // popupMenu field. Renaming that field breaks this.
        home.findViewById(com.mivanix.wp.R.id.menu_rl_login).performClick();
        java.lang.reflect.Field f = home.getClass().getDeclaredField("popupMenu");
        f.setAccessible(true);
        ((android.widget.PopupWindow) f.get(home)).getContentView().findViewById(rowId).performClick();
        // The started screen is built here, because Robolectric does not launch it.
        return start(shadowOf(home).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity start(android.content.Intent intent) throws Exception {
        // The intent must name its component explicitly, or this fails with a
        // NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }

    static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The form row (of the register or edit screen) whose field has the title. */
    static android.view.View row(Activity a, String title) {
        // Rows match by hint (text or location input), by the title of the RegisterField tagged on
        // txt_value, or by button text. The first match wins, and no match fails the test.
        android.view.ViewGroup form = a.findViewById(com.mivanix.wp.R.id.coustomregister_lnmain);
        for (int i = 0; i < form.getChildCount(); i++) {
            android.view.View row = form.getChildAt(i);
            com.google.android.material.textfield.TextInputLayout inp = row.findViewById(com.mivanix.wp.R.id.inp);
            if (inp == null) inp = row.findViewById(com.mivanix.wp.R.id.lay_location_inp_map);
            android.widget.TextView txt = row.findViewById(com.mivanix.wp.R.id.txt_value);
            android.widget.TextView btn = row.findViewById(com.mivanix.wp.R.id.btn);
            if (inp != null && title.equals(String.valueOf(inp.getHint()))
                    || txt != null && txt.getTag() instanceof com.valreria.register.data.RegisterField
                    && title.equals(((com.valreria.register.data.RegisterField) txt.getTag()).getTitle())
                    || btn != null && title.equals(btn.getText().toString())) return row;
        }
        throw new AssertionError("no field " + title);
    }

    static void fill(Activity a, String title, String text) {
        ((EditText) row(a, title).findViewById(com.mivanix.wp.R.id.edt)).setText(text);
    }

    /**
     * Opens the select field's list, taps the items as a tap on each row does (a single-select list
     * keeps the last, a multi-select list toggles each) and confirms.
     */
    static void pick(Activity a, String title, String... items) throws Exception {
        // The newest framework fragment is taken to be the dialog this tap opened.
        row(a, title).findViewById(com.mivanix.wp.R.id.txt_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment f = a.getFragmentManager().getFragments().get(a.getFragmentManager().getFragments().size() - 1);
        com.valreria.register.adapter.OptionAdapter adapter = f instanceof com.valreria.register.SingleSelectDialog
                ? ((com.valreria.register.SingleSelectDialog) f).adapter : ((com.valreria.register.MultiSelectDialog) f).adapter;
        for (String item : items) {
            // Single-select keeps only the last item. Multi-select toggles, so pick(a, t, "x",
            // "x") on an empty selection ends empty.
            if (f instanceof com.valreria.register.SingleSelectDialog) adapter.selected.clear();
            else if (adapter.selected.remove(item)) continue;
            adapter.selected.add(item);
        }
        // The select text confirms the choice and closes the list.
        f.getView().findViewById(com.mivanix.wp.R.id.frg_dropdown_txt_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the form's picture row, chooses the gallery and hands the screen the picked picture. */
    static void pickPicture(Activity a, String title, android.net.Uri picture) {
        row(a, title).findViewById(com.mivanix.wp.R.id.img).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.mivanix.wp.R.id.dlg_image_picker_gallery).performClick();
        // The gallery is started for a result, and the result carries the picture as its data URI.
        android.content.Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new android.content.Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The platform's own MediaStore.Images.Media.getBitmap (open the picture, decode it) in place of
     * Robolectric's, which answers a bitmap for any address.
     */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media.class)
    public static class PlatformGetBitmap {
        /**
         * Tests must register this class as a shadow to use it. decodeStream returns null for
         * bytes that are not an image, and a missing URI throws, so the screen sees both as on a
         * device.
         */
        @org.robolectric.annotation.Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver cr, android.net.Uri url) throws java.io.IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    static String toast() {
        // Null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10-second bound. Only tasks already due run, and the device clock is not advanced,
        // unlike MediaHost.waitFor.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the running requests have answered: a new toast, or the web view asked for a page. */
    static void waitForToast(String before) throws Exception {
        // Waits for a toast text that differs from before. The same text shown again does not
        // count as new.
        waitFor(() -> toast() != null && !toast().equals(before));
    }

    void stop() {
        site.stop();
    }
}
