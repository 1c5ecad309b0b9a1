// Stands in for the WordPress site with the app's own plugin that the app talks to (the address in WpApplication.encodedLabel).
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A small HTTP server answering the request shapes the app sends, from the state in {@link SiteStore}
 * (seeded from stubs/site/seed.json). Every endpoint is one entry in {@link #routes}: a query word
 * ("?appost") or a path ("/valreria/get_register_form"); later endpoints are added the same way.
 */
public class SiteServer {

    /** One endpoint: reads the request, answers a JSONObject, a String (HTML/plain) or a {@link Reply}. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** One request, with its decoded form fields and the site's own base address. */
    public static class Req {
        public String method, path, rawQuery, base;
        public Map<String, String> form = new HashMap<>();
        /** The request's Range header ("bytes=N-" or "bytes=N-M"), or null. */
        public String range;
        /** The request's Cookie header, or null. */
        public String cookie;

        /** The JSON the app sends as field {@code in}: the form field on POST, else the query's {@code in=...}. */
        public JSONObject in() throws Exception {
            String s = form.get("in");
            if (s == null) s = queryIn(true);
            return s == null || s.isEmpty() ? new JSONObject() : new JSONObject(s);
        }

        /**
         * The query's {@code in=} value, up to the next '&', as the site reads it. plusIsSpace: '+'
         * stands for a space, as in a form-encoded value.
         */
        public String queryIn(boolean plusIsSpace) {
            int i = rawQuery == null ? -1 : ("&" + rawQuery).indexOf("&in=");
            int end = i < 0 ? -1 : rawQuery.indexOf('&', i + 3);
            return i < 0 ? null : decode(rawQuery.substring(i + 3, end < 0 ? rawQuery.length() : end), plusIsSpace);
        }
    }

    /** A reply with its own status and content type. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** More response headers (Content-Range, ...); bytesPerSecond > 0 paces the body like a slow line. */
        final Map<String, String> headers = new HashMap<>();
        int bytesPerSecond;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final SiteStore store;
    /** The push-registration backend's stand-in, at the same address. */
    public final DeviceRegistry pushDevices = new DeviceRegistry();
    private HttpServer server;

    public SiteServer(SiteStore store) {
        this.store = store;
        // startup sync
        routes.put("?check", r -> store.check(r.in()));
        routes.put("?appost", r -> r.method.equals("GET") ? store.menu() : store.posts(r.in()));
        routes.put("?cats", r -> store.categories());
        routes.put("?setting", r -> store.settings());
        routes.put("/valreria/get_register_form", r -> store.registerForm());
        routes.put("/valreria/meta_sale_setting", r -> store.saleSetting());
        routes.put("/valreria/login_register_form", r -> store.login(r.in()));
        // accounts
        routes.put("/valreria/register", r -> store.accounts.register(r.in()));
        routes.put("/valreria/user_edit", r -> store.accounts.userEdit(r.in()));
        routes.put("/valreria/register_sms", r -> store.accounts.registerSms(r.in()));
        routes.put("?hami_changepass", r -> store.accounts.changePassword(new JSONObject(r.queryIn(true))));
        routes.put("?hami_forget", r -> store.accounts.forgetPassword(new JSONObject(r.queryIn(true))));
        routes.put("/valreria/generate_password", r -> store.accounts.generatePassword(new JSONObject(r.queryIn(true))));
        routes.put("?valreria_upload_base64", r -> store.accounts.upload(r.in()));
        routes.put("/wp-content/uploads", r -> store.accounts.uploaded(r.path));
        routes.put("?valreria_login_web_view", r -> store.accounts.loginPage(r.rawQuery));
        routes.put("?valreria_logout_web_view", r -> store.accounts.logoutPage(r.cookie));
        routes.put("?woo2app_google_sign_in", r -> store.accounts.googleSignIn(r.in()));
        // posts
        routes.put("/wp-json/valreria/api/v1/post/get", r -> store.posts(r.in()));
        routes.put("/wp-json/valreria/api/v1/post/like", r -> store.like(r.in()));
        routes.put("/wp-json/valreria/api/v1/post/visit", r -> store.visit(r.in()));
        routes.put("?p", r -> store.postPage(r.rawQuery.substring(2)));
        // comments
        routes.put("?gcomments", r -> store.comments(r.in()));
        routes.put("?scomments", r -> store.addComment(r.in()));
        // pictures the site makes itself: /site-img/<name>.png
        routes.put("/site-img", r -> new Reply(200, "image/png", store.picture(r.path)));
        // VIP time and orders; the pay page only records an order unpaid
        routes.put("/valreria/meta_sale_uinfo", r -> store.saleUserInfo(r.in()));
        routes.put("/valreria/meta_sale_pay", r -> store.salePay(r.in()));
        // push registration (ApiRequests.registerOneSignalUrl)
        routes.put("/api/register_one_signal", pushDevices::handle);
        // media files the site makes itself: /media/<name>.<ext>, whole or from a byte on (Range)
        routes.put("/media", r -> ranged(store.media(r.path, r.range), r.path, r.range, store.mediaBytesPerSecond));
    }

    public static SiteServer start(int port) throws Exception {
        return start(port, SiteStore.load(findSeed()));
    }

    public static SiteServer start(int port, SiteStore store) throws Exception {
        SiteServer s = new SiteServer(store);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public SiteStore store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Starts the site alone: {@code site.SiteServer <port>}. */
    public static void main(String[] args) throws Exception {
        SiteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in site at " + s.baseUrl() + " (Ctrl+C stops it)");
    }

    static File findSeed() {
        String given = System.getProperty("site.seed");
        if (given != null) return new File(given);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/site/seed.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/site/seed.json not found (set -Dsite.seed=...)");
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath() == null ? "" : ex.getRequestURI().getRawPath();
            req.rawQuery = ex.getRequestURI().getRawQuery();
            req.range = ex.getRequestHeaders().getFirst("Range");
            req.cookie = ex.getRequestHeaders().getFirst("Cookie");
            String host = ex.getRequestHeaders().getFirst("Host");
            req.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if (req.method.equals("POST")) readForm(ex.getRequestBody(), req.form);
            Route route = find(req);
            Object out;
            if (route == null) out = new Reply(404, "text/plain", "no such page".getBytes("UTF-8"));
            else synchronized (store) {
                out = route.handle(req);
            }
            if (out instanceof Reply) reply = (Reply) out;
            else {
                String text = String.valueOf(out).replace("{site}", req.base);
                reply = new Reply(200, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        text.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream os = ex.getResponseBody();
            int step = reply.bytesPerSecond > 0 ? Math.max(1, reply.bytesPerSecond / 20) : Math.max(1, reply.body.length);
            for (int at = 0; at < reply.body.length; at += step) {
                os.write(reply.body, at, Math.min(step, reply.body.length - at));
                if (reply.bytesPerSecond > 0) {
                    os.flush();
                    Thread.sleep(50);
                }
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A file answered whole (200) or, for "Range: bytes=N-" or "bytes=N-M", that part (206 with
     * Content-Range); 416 when N lies past the end. Sent at bytesPerSecond when above 0.
     */
    static Reply ranged(byte[] file, String path, String range, int bytesPerSecond) {
        String type = java.net.URLConnection.guessContentTypeFromName(path);
        if (type == null) type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        Reply reply;
        // Only "bytes=N-" and "bytes=N-M" match here. A suffix range such as "bytes=-500", or a
        // list of several ranges, gets the whole file with 200, whereas an HTTP server that
        // follows the Range standard answers those with 206.
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) reply = new Reply(200, type, file);
        else {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(m.group(2)));
            if (from >= file.length) {
                reply = new Reply(416, type, new byte[0]);
                reply.headers.put("Content-Range", "bytes */" + file.length);
                return reply;
            }
            reply = new Reply(206, type, java.util.Arrays.copyOfRange(file, from, to + 1));
            reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        reply.headers.put("Accept-Ranges", "bytes");
        reply.bytesPerSecond = bytesPerSecond;
        return reply;
    }

    /** The query's first word ("?appost"), else the path, else the path's folder ("/site-img"). */
    private Route find(Req req) {
        if (req.rawQuery != null) {
            Route r = routes.get("?" + req.rawQuery.split("[&=]", 2)[0]);
            if (r != null) return r;
        }
        String p = req.path.endsWith("/") && req.path.length() > 1 ? req.path.substring(0, req.path.length() - 1) : req.path;
        Route r = routes.get(p);
        return r != null || p.lastIndexOf('/') <= 0 ? r : routes.get(p.substring(0, p.lastIndexOf('/')));
    }

    private static void readForm(InputStream in, Map<String, String> form) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Percent-decodes UTF-8; a '%' not followed by two hex digits stays as it is. */
    static String decode(String s, boolean plusIsSpace) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder plain = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                int v = c == '%' && i + 2 < s.length() ? hex(s.charAt(i + 1), s.charAt(i + 2)) : -1;
                if (v < 0) {
                    plain.append(c == '+' && plusIsSpace ? ' ' : c);
                    continue;
                }
                out.write(plain.toString().getBytes("UTF-8"));
                plain.setLength(0);
                out.write(v);
                i += 2;
            }
            out.write(plain.toString().getBytes("UTF-8"));
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int hex(char a, char b) {
        int x = Character.digit(a, 16), y = Character.digit(b, 16);
        return x < 0 || y < 0 ? -1 : x * 16 + y;
    }
}
