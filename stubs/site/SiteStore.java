// Stands in for the WordPress site's data (posts, categories, comments, users, app settings) behind the app's plugin.
package site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The site's state: loaded from the seed file, changed by what the app sends (comments, likes,
 * visits, devices) and read back by every answer. Callers hold the store's lock.
 */
public class SiteStore {
    public final JSONArray posts, appPosts, categories, comments, users, devices = new JSONArray();
    public final JSONObject settings, registerForm, saleSetting;
    final Map<Integer, Integer> likes = new HashMap<>(), visits = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int lastCommentId;
    /** Register, profile, passwords, SMS codes, uploads, web sessions and Google sign-in. */
    public final SiteAccounts accounts = new SiteAccounts(this);

    public SiteStore(JSONObject seed) throws JSONException {
        posts = seed.getJSONArray("posts");
        appPosts = seed.getJSONArray("appost");
        categories = seed.getJSONArray("categories");
        comments = seed.getJSONArray("comments");
        users = seed.getJSONArray("users");
        settings = seed.getJSONObject("settings");
        registerForm = seed.getJSONObject("register");
        saleSetting = seed.getJSONObject("sale_setting");
        for (JSONObject p : list(posts)) {
            likes.put(p.getInt("id"), p.optInt("likes"));
            visits.put(p.getInt("id"), p.optInt("visits"));
        }
        for (JSONObject c : list(comments)) lastCommentId = Math.max(lastCommentId, c.getInt("id"));
    }

    public static SiteStore load(File seed) throws Exception {
        FileInputStream in = new FileInputStream(seed);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        return new SiteStore(new JSONObject(buf.toString("UTF-8")));
    }

    // ---- startup sync

    /** ?check: the app reports its device ({"uinfo":{...}}). */
    JSONObject check(JSONObject in) throws JSONException {
        devices.put(in.optJSONObject("uinfo") != null ? in.getJSONObject("uinfo") : in);
        return new JSONObject().put("status", 1);
    }

    /** ?appost GET: the menu (app) posts, with their comment counts. */
    JSONObject menu() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : list(appPosts)) {
            JSONObject copy = new JSONObject(p.toString());
            if (p.getInt("post_id") > 0) copy.put("Comment_count", commentsOf(p.getInt("post_id")).size());
            out.put(copy);
        }
        return new JSONObject().put("appost", out);
    }

    /** ?cats: every category, with the number of posts filed directly under it. */
    JSONObject categories() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(categories)) {
            int count = 0;
            for (JSONObject p : list(posts)) if (strings(p.optJSONArray("cats")).contains(c.getString("term_id"))) count++;
            out.put(new JSONObject(c.toString()).put("count", count));
        }
        return new JSONObject().put("cats", out);
    }

    /** ?setting: settings rows (app_set), ad places (tapsell), home blocks (banner) and slider. */
    JSONObject settings() {
        return settings;
    }

    JSONObject registerForm() {
        return registerForm;
    }

    JSONObject saleSetting() throws JSONException {
        return new JSONObject().put("success", true).put("data", saleSetting);
    }

    /** /valreria/login_register_form: {"user_name","password"}; error 1 ok, -2 no such user, -3 wrong password. */
    JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = findUser(in.optString("user_name"));
        if (user == null) return new JSONObject().put("error", -2);
        // The password is compared as plain text with user_pass. WordPress itself keeps user_pass
        // only as a hash and checks a login against that hash.
        if (!user.getString("user_pass").equals(in.optString("password"))) return new JSONObject().put("error", -3);
        return account(user).put("error", 1);
    }

    public JSONObject findUser(String name) throws JSONException {
        for (JSONObject u : list(users))
            if (!name.trim().isEmpty() && (u.getString("user_login").equalsIgnoreCase(name.trim())
                    || u.optString("user_email").equalsIgnoreCase(name.trim()))) return u;
        return null;
    }

    /** What the app keeps about a logged-in user: customer, meta (by form field name), VIP days, orders. */
    public JSONObject account(JSONObject u) throws JSONException {
        JSONObject meta = new JSONObject(u.getJSONObject("meta").toString())
                .put("user_login", u.getString("user_login")).put("user_email", u.optString("user_email"));
        JSONObject customer = new JSONObject().put("id", u.getInt("id")).put("username", u.getString("user_login"))
                .put("email", u.optString("user_email")).put("first_name", meta.optString("first_name"))
                .put("last_name", meta.optString("last_name")).put("phone", meta.optString("billing_phone"))
                .put("address", meta.optString("billing_address_1")).put("city", meta.optString("billing_city"))
                .put("state", meta.optString("billing_state")).put("postcode", meta.optString("billing_postcode"));
        return new JSONObject().put("customer", customer).put("meta", meta)
                .put("vip_time", u.optInt("vip_time")).put("orders", u.optJSONArray("orders") != null ? u.getJSONArray("orders") : new JSONArray());
    }

    // ---- posts

    /**
     * ?appost POST and /wp-json/valreria/api/v1/post/get: {"filter":{"cat_id":[],"tag":[],"post_id":[],
     * "search":"(URL-encoded)","slug":""},"sort":"newest|oldest|popular","page":0,"count":10}. A category
     * takes in its child categories; page counts from 0.
     */
    JSONObject posts(JSONObject in) throws JSONException {
        JSONObject f = in.optJSONObject("filter") != null ? in.getJSONObject("filter") : new JSONObject();
        Set<String> cats = withChildren(strings(f.optJSONArray("cat_id")));
        Set<String> tags = strings(f.optJSONArray("tag")), ids = strings(f.optJSONArray("post_id"));
        String search = SiteServer.decode(f.optString("search"), true).trim().toLowerCase(Locale.ROOT);
        String slug = f.optString("slug").trim();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : list(posts)) {
            if (!ids.isEmpty() && !ids.contains(p.getString("id"))) continue;
            if (!cats.isEmpty() && Collections.disjoint(cats, strings(p.optJSONArray("cats")))) continue;
            if (!tags.isEmpty() && Collections.disjoint(tags, strings(p.optJSONArray("tags")))) continue;
            if (!slug.isEmpty() && !slug.equals(p.optString("slug"))) continue;
            if (!search.isEmpty() && !(p.getString("title") + " " + p.getString("content")).toLowerCase(Locale.ROOT).contains(search))
                continue;
            hits.add(p);
        }
        final String sort = in.optString("sort", "newest");
        Collections.sort(hits, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                if (sort.equals("popular")) return visits.get(b.optInt("id")) - visits.get(a.optInt("id"));
                int byDate = a.optString("date").compareTo(b.optString("date"));
                return sort.equals("oldest") ? byDate : -byDate;
            }
        });
        int count = in.optInt("count", 10) > 0 ? in.optInt("count", 10) : 10;
        int from = Math.max(0, in.optInt("page", 0)) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(hits.size(), from + count); i++) out.put(appPost(hits.get(i)));
        return new JSONObject().put("status", 1).put("found", hits.size()).put("post", out);
    }

    /**
     * One post as the app reads it (ApiResponseParser.parsePostList): counters "post_like" and
     * "post_visit" at the top, Custom_fields the post's media/text/link/file fields.
     */
    JSONObject appPost(JSONObject p) throws JSONException {
        int id = p.getInt("id");
        JSONObject out = new JSONObject().put("id", id).put("Post_title", p.getString("title"))
                .put("Post_author", p.getString("author")).put("Post_date", p.getString("date"))
                .put("Post_content", p.getString("content")).put("Comment_count", commentsOf(id).size())
                .put("Comment_status", p.optString("comment_status", "open")).put("Post_pic", p.optString("pic"))
                .put("cat", join(p.optJSONArray("cats"))).put("tags", join(p.optJSONArray("tags")))
                .put("slug", p.optString("slug")).put("Post_link", "{site}/?p=" + id)
                .put("post_like", String.valueOf(likes.get(id))).put("post_visit", String.valueOf(visits.get(id)))
                .put("Custom_fields", p.optJSONArray("custom_fields") != null ? p.getJSONArray("custom_fields") : new JSONArray());
        if (p.optJSONObject("option") != null) out.put("valreria_post_option", p.getJSONObject("option"));
        return out;
    }

    /** /wp-json/valreria/api/v1/post/like: {"post_id","like":1|0}; answers the post's new like count. */
    JSONObject like(JSONObject in) throws JSONException {
        int id = in.optInt("post_id");
        if (!isPost(id)) return new JSONObject().put("result", new JSONObject().put("status", 0));
        int n = Math.max(0, count(likes, id) + (in.optInt("like") == 1 ? 1 : -1));
        likes.put(id, n);
        return new JSONObject().put("result", new JSONObject().put("status", 1).put("likes", n));
    }

    /** /wp-json/valreria/api/v1/post/visit: {"post_id"}; counts one visit and answers the total. */
    JSONObject visit(JSONObject in) throws JSONException {
        int id = in.optInt("post_id");
        if (!isPost(id)) return new JSONObject().put("result", new JSONObject().put("status", 0));
        visits.put(id, count(visits, id) + 1);
        return new JSONObject().put("result", new JSONObject().put("status", 1).put("visit", visits.get(id)));
    }

    /** ?p=<id>: the post's own web page (its Post_link). */
    Object postPage(String id) throws Exception {
        for (JSONObject p : list(posts))
            if (p.getString("id").equals(id.trim()))
                return "<html><head><meta charset=\"utf-8\"><title>" + p.getString("title") + "</title></head><body dir=\"rtl\"><h1>"
                        + p.getString("title") + "</h1>" + p.getString("content") + "</body></html>";
        return new SiteServer.Reply(404, "text/plain", "no such post".getBytes("UTF-8"));
    }

    boolean isPost(int id) throws JSONException {
        for (JSONObject p : list(posts)) if (p.getInt("id") == id) return true;
        for (JSONObject p : list(appPosts)) if (id > 0 && p.getInt("post_id") == id) return true;
        return false;
    }

    // ---- comments

    /** ?gcomments&in={"Count","LastCount","Post_id"}: the post's comments, oldest first, from LastCount on. */
    JSONObject comments(JSONObject in) throws JSONException {
        List<JSONObject> all = commentsOf(in.optInt("Post_id"));
        int count = in.optInt("Count", 10) > 0 ? in.optInt("Count", 10) : 10;
        int from = Math.max(0, in.optInt("LastCount"));
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + count); i++) {
            JSONObject c = all.get(i);
            out.put(new JSONObject().put("Comment_id", c.getString("id")).put("Comment_post_id", c.getString("post_id"))
                    .put("Comment_author", c.getString("author")).put("Comment_date", c.getString("date"))
                    .put("Comment_content", c.getString("content")).put("Comment_parent", c.optString("parent", "0")));
        }
        return new JSONObject().put("comments", out);
    }

    /** ?scomments&in={comment_post_id, comment_author, ..., comment_parent}: "1" stored, "0" refused. */
    JSONObject addComment(JSONObject in) throws JSONException {
        int postId = in.optInt("comment_post_id"), parent = in.optInt("comment_parent");
        String content = in.optString("comment_content").trim();
        boolean parentOk = parent == 0;
        for (JSONObject c : commentsOf(postId)) parentOk |= c.getInt("id") == parent;
        if (!isPost(postId) || !commentsOpen(postId) || content.isEmpty() || !parentOk)
            return new JSONObject().put("result", "0");
        comments.put(new JSONObject().put("id", ++lastCommentId).put("post_id", postId)
                .put("author", in.optString("comment_author")).put("email", in.optString("comment_author_email"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("content", content).put("parent", parent).put("user_id", in.optInt("user_id")));
        return new JSONObject().put("result", "1");
    }

    public List<JSONObject> commentsOf(int postId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(comments)) if (c.getInt("post_id") == postId) out.add(c);
        return out;
    }

    boolean commentsOpen(int postId) throws JSONException {
        for (JSONObject p : list(posts)) if (p.getInt("id") == postId) return !"closed".equals(p.optString("comment_status"));
        for (JSONObject p : list(appPosts)) if (p.getInt("post_id") == postId) return !"closed".equals(p.optString("Comment_status"));
        return false;
    }

    // ---- pictures

    /** /site-img/<name>.png: a plain picture drawn for the name (one colour per name). */
    byte[] picture(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!pictures.containsKey(name)) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f);
            g.setColor(c);
            g.fillRect(0, 0, 480, 270);
            g.setColor(c.brighter());
            g.fillOval(160, 55, 160, 160);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pictures.put(name, out.toByteArray());
        }
        return pictures.get(name);
    }

    // ---- media files

    /** Bytes a second the site sends media files at; 0 (the default) sends them at once. */
    public int mediaBytesPerSecond;
    private final Map<String, byte[]> mediaFiles = new HashMap<>();
    /** Each media request the app made: the file's name and the Range it asked for ("manual.pdf bytes=0-0"). */
    public final List<String> mediaRequests = new ArrayList<>();

    /**
     * /media/<name>: the bytes the site makes for the name, the same on every request (a video
     * 96 KB, anything else 48 KB, filled from a generator seeded by the name).
     */
    public byte[] media(String path, String range) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        mediaRequests.add(name + " " + range);
        if (!mediaFiles.containsKey(name)) {
            byte[] b = new byte[(name.endsWith(".mp4") ? 96 : 48) * 1024];
            new java.util.Random(name.hashCode()).nextBytes(b);
            mediaFiles.put(name, b);
        }
        return mediaFiles.get(name);
    }

    // ---- VIP time and orders (a billing stand-in: the pay page only records orders unpaid)

    private int lastOrder;

    /** /valreria/meta_sale_uinfo: {"username"} (login or email); the user's VIP days and orders. */
    JSONObject saleUserInfo(JSONObject in) throws JSONException {
        JSONObject u = findUser(in.optString("username"));
        if (u == null)
            return new JSONObject().put("success", false).put("data", new JSONObject().put("msg", "کاربر یافت نشد"));
        return new JSONObject().put("success", true).put("data", new JSONObject()
                .put("vip_time", u.optInt("vip_time")).put("orders", ordersOf(u)));
    }

    /** /valreria/meta_sale_pay?in=...: records the order unpaid and shows the (stand-in) gateway page. */
    Object salePay(JSONObject in) throws Exception {
        JSONObject order;
        try {
            order = placeOrder(in);
        } catch (IllegalArgumentException e) {
            return new SiteServer.Reply(400, "text/html; charset=utf-8", ("<html><body dir=\"rtl\"><p>"
                    + e.getMessage() + "</p></body></html>").getBytes("UTF-8"));
        }
        return "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\"><h1>درگاه پرداخت</h1><p>"
                + order.getString("title") + " : " + order.getString("description") + "</p><p>سفارش "
                + order.getString("payment_token") + " ثبت شد و پرداخت نشده است.</p></body></html>";
    }

    /**
     * Records an unpaid order from what the app sends: {"gateway","username","type":"subscript",
     * "subscript_id"} or {"gateway","username","type":"single","post","meta_key"}; the gateway must
     * be active, the plan known, the post's field sold singly. Answers the order.
     */
    public synchronized JSONObject placeOrder(JSONObject in) throws JSONException {
        JSONObject u = findUser(in.optString("username"));
        JSONObject gateway = saleSetting.getJSONObject("payments_methods").optJSONObject(in.optString("gateway"));
        if (u == null) throw new IllegalArgumentException("کاربر یافت نشد");
        if (gateway == null || gateway.optInt("active") != 1) throw new IllegalArgumentException("درگاه پرداخت فعال نیست");
        String title = null, price = null, metaKey = "", planId = "";
        if (in.optString("type").equals("subscript")) {
            for (JSONObject plan : list(saleSetting.getJSONArray("vip_plans")))
                if (plan.getString("uniqid").equals(in.optString("subscript_id"))) {
                    planId = plan.getString("uniqid");
                    title = "اشتراک " + plan.getString("time") + " روزه";
                    price = plan.getString("price");
                }
        } else if (in.optString("type").equals("single")) {
            for (JSONObject p : list(posts)) {
                JSONObject sale = p.optJSONObject("option") == null ? null : p.getJSONObject("option").optJSONObject("meta_sale");
                JSONObject field = sale == null ? null : sale.optJSONObject(in.optString("meta_key"));
                if (p.getString("id").equals(in.optString("post")) && field != null && field.optInt("single") == 1) {
                    metaKey = in.getString("meta_key");
                    title = p.getString("title");
                    for (JSONObject f : list(p.optJSONArray("custom_fields")))
                        if (f.optString("meta_key").equals(metaKey)) title += " - " + f.optString("label");
                    price = field.optString("price");
                }
            }
        }
        if (title == null) throw new IllegalArgumentException("این مورد فروشی نیست");
        JSONObject order = new JSONObject().put("userid", String.valueOf(u.getInt("id"))).put("gateway", in.getString("gateway"))
                .put("type", in.getString("type")).put("meta_key", metaKey).put("title", title).put("subscript_id", planId)
                .put("payment_token", "order-" + (++lastOrder)).put("payment_time", "")
                .put("description", price + " تومان").put("payed", 0);
        ordersOf(u).put(order);
        return order;
    }

    /** Test-only (never reached over HTTP): the gateway reports the order paid; a plan adds its days. */
    public synchronized void markPaid(String token) throws JSONException {
        for (JSONObject u : list(users))
            for (JSONObject o : list(ordersOf(u)))
                if (o.getString("payment_token").equals(token) && o.getInt("payed") == 0) {
                    o.put("payed", 1).put("payment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    for (JSONObject plan : list(saleSetting.getJSONArray("vip_plans")))
                        if (plan.getString("uniqid").equals(o.getString("subscript_id")))
                            u.put("vip_time", u.optInt("vip_time") + plan.getInt("time"));
                }
    }

    /** Test-only (never reached over HTTP): sets the user's remaining VIP days. */
    public synchronized void setVipDays(String username, int days) throws JSONException {
        findUser(username).put("vip_time", days);
    }

    JSONArray ordersOf(JSONObject u) throws JSONException {
        if (u.optJSONArray("orders") == null) u.put("orders", new JSONArray());
        return u.getJSONArray("orders");
    }

    // ---- helpers

    Set<String> withChildren(Set<String> ids) throws JSONException {
        Set<String> out = new HashSet<>(ids);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject c : list(categories))
                if (out.contains(c.getString("parent")) && out.add(c.getString("term_id"))) grew = true;
        }
        return out;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static Set<String> strings(JSONArray a) {
        Set<String> out = new HashSet<>();
        for (int i = 0; a != null && i < a.length(); i++)
            if (!a.optString(i).trim().isEmpty()) out.add(a.optString(i).trim());
        return out;
    }

    static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) sb.append(i > 0 ? "," : "").append(a.optString(i));
        return sb.toString();
    }

    static int count(Map<Integer, Integer> m, int id) {
        return m.containsKey(id) ? m.get(id) : 0;
    }
}
