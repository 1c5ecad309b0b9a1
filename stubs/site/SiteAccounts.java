// Stands in for the site plugin's account endpoints (register, profile edit, passwords, SMS codes, uploads, web sessions, Google sign-in).
package site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The users' side of the site, kept in {@link SiteStore#users}: what the app sends changes what a
 * later login sees. Mails and text messages the site would send are kept in {@link #outbox}, web
 * sessions (the cookie the login page sets) in {@link #sessions}, uploaded pictures in
 * {@link #uploads}. Callers hold the store's lock.
 */
public class SiteAccounts {
    /** One message the site sent: to (an email address or a mobile number) and its text. */
    public static class Message {
        public final String to, text;

        Message(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    public final List<Message> outbox = new ArrayList<>();
    /** Web session cookie value -> user_login. */
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final SiteStore store;
    private final Random random = new Random();

    SiteAccounts(SiteStore store) {
        this.store = store;
    }

    /** The SMS setting (register form's valreria_sms): 1 on, 0 off. */
    public void setSms(int enable) throws JSONException {
        store.registerForm.getJSONObject("valreria_sms").put("enable", enable);
    }

    boolean smsOn() {
        JSONObject sms = store.registerForm.optJSONObject("valreria_sms");
        return sms != null && sms.optInt("enable") == 1;
    }

    String smsField() {
        JSONObject sms = store.registerForm.optJSONObject("valreria_sms");
        return sms == null ? "billing_phone" : sms.optString("field", "billing_phone");
    }

    /** The last message sent to the address or number, or null. */
    public String lastMessageTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).to.equals(to)) return outbox.get(i).text;
        return null;
    }

    /**
     * /valreria/register: in holds the form's fields, each value URL-encoded (the app's
     * encodedParams). user_login, user_email and user_pass make the user, every other field is
     * kept as its meta. Answers {"result":{status, msg, and the new account}}.
     */
    JSONObject register(JSONObject in) throws Exception {
        Map<String, String> f = decoded(in);
        String login = f.containsKey("user_login") ? f.get("user_login").trim() : "";
        String email = f.containsKey("user_email") ? f.get("user_email").trim() : "";
        String pass = f.containsKey("user_pass") ? f.get("user_pass") : "";
        for (JSONObject field : SiteStore.list(store.registerForm.getJSONArray("register_form")))
            if (field.optString("required").equals("1") && field.optString("display_register").equals("1")
                    && (!f.containsKey(field.getString("name")) || f.get(field.getString("name")).trim().isEmpty()))
                return result(false, field.getString("title") + " نمی تواند خالی باشد.");
        if (login.isEmpty() || pass.isEmpty()) return result(false, "نام کاربری و رمز عبور لازم است.");
        if (store.findUser(login) != null) return result(false, "این نام کاربری قبلا ثبت شده است.");
        if (!email.isEmpty() && !email.equals("-1") && store.findUser(email) != null)
            return result(false, "این ایمیل قبلا ثبت شده است.");
        JSONObject meta = new JSONObject();
        for (Map.Entry<String, String> e : f.entrySet())
            if (!e.getKey().equals("user_login") && !e.getKey().equals("user_email") && !e.getKey().equals("user_pass"))
                meta.put(e.getKey(), e.getValue());
        JSONObject user = newUser(login, pass, email.equals("-1") ? "" : email, meta);
        return new JSONObject().put("result", store.account(user).put("status", true).put("msg", "ثبت نام با موفقیت انجام شد."));
    }

    /**
     * /valreria/user_edit: in holds the meta to save (values URL-encoded), "ID" and "user_pass"
     * (plain); the password must be the user's (passwordOf). Login, email and password are not changed here.
     */
    JSONObject userEdit(JSONObject in) throws Exception {
        JSONObject user = null;
        for (JSONObject u : SiteStore.list(store.users)) if (u.getString("id").equals(in.optString("ID"))) user = u;
        if (user == null) return result(false, "کاربر یافت نشد.");
        if (!passwordOf(user, in.optString("user_pass"))) return result(false, "رمز عبور صحیح نمی باشد.");
        in.remove("ID");
        in.remove("user_pass");
        for (Map.Entry<String, String> e : decoded(in).entrySet())
            if (!e.getKey().equals("user_login") && !e.getKey().equals("user_email"))
                user.getJSONObject("meta").put(e.getKey(), e.getValue());
        return new JSONObject().put("result", store.account(user).put("status", true).put("msg", "اطلاعات با موفقیت ویرایش شد."));
    }

    /** /valreria/register_sms: {"mobile"}; texts a code to a mobile number no user has yet. */
    JSONObject registerSms(JSONObject in) throws Exception {
        String mobile = in.optString("mobile").trim();
        if (!smsOn()) return result(false, "ارسال پیامک فعال نیست.");
        if (!mobile.matches("09\\d{9}")) return result(false, "شماره همراه صحیح نمی باشد.");
        if (userByMobile(mobile) != null) return result(false, "این شماره همراه قبلا ثبت شده است.");
        String code = String.valueOf(10000 + random.nextInt(90000));
        outbox.add(new Message(mobile, "کد تایید شما: " + code));
        return new JSONObject().put("result", new JSONObject().put("status", true).put("code", code).put("msg", "کد تایید پیامک شد."));
    }

    /** ?hami_changepass&in={"user_name","old_pass","new_pass"}: "-1" wrong user or old password, "1" changed. */
    String changePassword(JSONObject in) throws Exception {
        JSONObject user = store.findUser(in.optString("user_name"));
        if (user == null || !user.getString("user_pass").equals(in.optString("old_pass")) || in.optString("new_pass").isEmpty())
            return "-1";
        user.put("user_pass", in.getString("new_pass"));
        return "1";
    }

    /** ?hami_forget&in={"user_name"}: "-1" no such user; "1" a new password was mailed to the user. */
    String forgetPassword(JSONObject in) throws Exception {
        JSONObject user = store.findUser(in.optString("user_name"));
        if (user == null || user.optString("user_email").isEmpty()) return "-1";
        String pass = newPassword(user);
        outbox.add(new Message(user.getString("user_email"), "رمز عبور جدید شما: " + pass));
        return "1";
    }

    /** /valreria/generate_password?in={"username"}: a new password texted to the user's mobile number. */
    JSONObject generatePassword(JSONObject in) throws Exception {
        String name = in.optString("username").trim();
        JSONObject user = store.findUser(name);
        if (user == null) user = userByMobile(name);
        if (user == null) return result(false, "کاربری با این مشخصات یافت نشد.");
        String mobile = user.getJSONObject("meta").optString(smsField());
        if (mobile.isEmpty()) return result(false, "شماره همراهی برای این کاربر ثبت نشده است.");
        String pass = newPassword(user);
        outbox.add(new Message(mobile, "رمز عبور جدید شما: " + pass));
        return result(true, "رمز عبور پیامک شد.");
    }

    /** /wp1/?valreria_upload_base64: {"base": a picture in base64}; answers the picture's address. */
    JSONObject upload(JSONObject in) throws Exception {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(in.optString("base"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0 || ImageIO.read(new ByteArrayInputStream(data)) == null)
            return new JSONObject().put("status", false).put("msg", "فایل تصویر معتبر نیست.");
        String name = "upload-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, data);
        return new JSONObject().put("status", true).put("url", "{site}/wp-content/uploads/" + name).put("msg", "تصویر بارگذاری شد.");
    }

    /** /wp-content/uploads/<name>: an uploaded picture. */
    SiteServer.Reply uploaded(String path) {
        byte[] data = uploads.get(path.substring(path.lastIndexOf('/') + 1));
        return data == null ? new SiteServer.Reply(404, "text/plain", new byte[0]) : new SiteServer.Reply(200, "image/jpeg", data);
    }

    /**
     * ?valreria_login_web_view&api_key=base64({"username","password"}): checks the user as the login
     * form does (a Google user's password is its Google id) and sets the web session cookie.
     */
    SiteServer.Reply loginPage(String rawQuery) throws Exception {
        String key = "";
        for (String part : rawQuery.split("&")) if (part.startsWith("api_key=")) key = SiteServer.decode(part.substring(8), true);
        JSONObject in = new JSONObject(new String(Base64.getMimeDecoder().decode(key), StandardCharsets.UTF_8));
        JSONObject user = store.findUser(in.optString("username"));
        if (user == null || !passwordOf(user, in.optString("password")))
            return page(403, "ورود ناموفق", "نام کاربری یا رمز عبور صحیح نیست.");
        String session = Long.toHexString(random.nextLong());
        sessions.put(session, user.getString("user_login"));
        SiteServer.Reply reply = page(200, "ورود", "خوش آمدید " + user.getString("user_login"));
        reply.headers.put("Set-Cookie", "wordpress_logged_in=" + session + "; Path=/");
        return reply;
    }

    /** The user's password, or for a Google user its Google id, which the app keeps as its password. */
    static boolean passwordOf(JSONObject user, String pass) throws Exception {
        return user.getString("user_pass").equals(pass) || (!pass.isEmpty() && pass.equals(user.optString("google_id")));
    }

    /** ?valreria_logout_web_view: ends the web session named by the cookie. */
    SiteServer.Reply logoutPage(String cookie) throws Exception {
        if (cookie != null)
            for (String c : cookie.split(";\\s*"))
                if (c.startsWith("wordpress_logged_in=")) sessions.remove(c.substring(20));
        SiteServer.Reply reply = page(200, "خروج", "از حساب کاربری خارج شدید.");
        reply.headers.put("Set-Cookie", "wordpress_logged_in=; Path=/; Max-Age=0");
        return reply;
    }

    /**
     * ?woo2app_google_sign_in: {"id_token"}. The stand-in takes the token's claims (email, sub, names)
     * as they are, where the real site has Google check the token. The user with that email signs
     * in (its Google id is kept as its web password), or a new user is made; error -2 for a token
     * without an email.
     */
    JSONObject googleSignIn(JSONObject in) throws Exception {
        String[] parts = in.optString("id_token").split("\\.");
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject().put("error", -4);
        }
        String email = claims.optString("email").trim();
        if (email.isEmpty() || claims.optString("sub").isEmpty()) return new JSONObject().put("error", -2);
        JSONObject user = store.findUser(email);
        int created = 0;
        if (user == null) {
            String login = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length());
            while (store.findUser(login) != null) login += random.nextInt(10);
            user = newUser(login, Long.toHexString(random.nextLong()), email, new JSONObject()
                    .put("first_name", claims.optString("given_name")).put("last_name", claims.optString("family_name")));
            created = 1;
        }
        user.put("google_id", claims.getString("sub"));
        return store.account(user).put("error", 1).put("new_registered", created);
    }

    // ---- helpers

    JSONObject newUser(String login, String pass, String email, JSONObject meta) throws JSONException {
        int id = 0;
        for (JSONObject u : SiteStore.list(store.users)) id = Math.max(id, u.getInt("id"));
        JSONObject user = new JSONObject().put("id", id + 1).put("user_login", login).put("user_pass", pass)
                .put("user_email", email).put("vip_time", 0).put("orders", new JSONArray()).put("meta", meta);
        store.users.put(user);
        return user;
    }

    JSONObject userByMobile(String mobile) throws JSONException {
        for (JSONObject u : SiteStore.list(store.users))
            if (!mobile.isEmpty() && mobile.equals(u.getJSONObject("meta").optString(smsField()))) return u;
        return null;
    }

    String newPassword(JSONObject user) throws JSONException {
        String pass = "P" + Long.toHexString(random.nextLong()).substring(0, 7);
        user.put("user_pass", pass);
        return pass;
    }

    /** The fields of in with their values URL-decoded; a list (a multi-select) is kept joined by commas. */
    static Map<String, String> decoded(JSONObject in) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object v = in.get(k);
            out.put(k, v instanceof JSONArray ? SiteStore.join((JSONArray) v) : URLDecoder.decode(String.valueOf(v), "UTF-8"));
        }
        return out;
    }

    static JSONObject result(boolean status, String msg) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("status", status).put("msg", msg));
    }

    static SiteServer.Reply page(int status, String title, String text) throws Exception {
        return new SiteServer.Reply(status, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body dir=\"rtl\"><p>" + text + "</p></body></html>").getBytes("UTF-8"));
    }
}
