// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache), which no Maven
// registry serves. Only the members the app calls. It runs no loopback proxy: the first request
// for a URL starts copying it into the cache directory in the background and plays the URL
// itself; once the whole file is in the cache, the cached copy is played (a file:// URI).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {
    private static final int TIMEOUT_MILLIS = 15_000;

    private final File cacheRoot;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    /** URLs being copied into the cache right now. */
    private final Set<String> caching = new HashSet<>();

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    /**
     * The cached copy's file:// URI when the whole file is cached; otherwise url itself, and an
     * http(s) url starts being cached.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists())
            return Uri.fromFile(file).toString();
        if (url.startsWith("http://") || url.startsWith("https://"))
            startCaching(url);
        return url;
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null)
                listeners.put(url, list = new ArrayList<>());
            if (!list.contains(cacheListener))
                list.add(cacheListener);
        }
    }

    private File cacheFile(String url) {
        String name = md5(url);
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && !extension.isEmpty())
            name += "." + extension;
        return new File(cacheRoot, name);
    }

    private void startCaching(final String url) {
        synchronized (caching) {
            if (!caching.add(url))
                return;
        }
        Thread copier = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(url, cacheFile(url));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    synchronized (caching) {
                        caching.remove(url);
                    }
                }
            }
        }, "VideoCache");
        copier.setDaemon(true);
        copier.start();
    }

    /** Downloads url into a partial file beside target, renamed to target when complete. */
    private void copy(String url, File target) throws IOException {
        File partial = new File(target.getPath() + ".download");
        if (!cacheRoot.isDirectory() && !cacheRoot.mkdirs())
            throw new IOException("Cannot create cache directory " + cacheRoot);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        boolean complete = false;
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " for " + url);
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) Math.min(99, done * 100 / length) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyListeners(partial, url, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!partial.renameTo(target))
                throw new IOException("Cannot move " + partial + " to " + target);
            complete = true;
            notifyListeners(target, url, 100);
        } finally {
            connection.disconnect();
            if (!complete)
                partial.delete();
        }
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> list;
        synchronized (listeners) {
            List<CacheListener> registered = listeners.get(url);
            if (registered == null)
                return;
            list = new ArrayList<>(registered);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : list)
                    listener.onCacheAvailable(file, url, percent);
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        /** Without cacheDirectory the cache goes to "video-cache" in the app's cache directory. */
        public HttpProxyCacheServer build() {
            // This stub never trims or evicts cached files, unlike the library, whose builder by
            // default caps the cache at 512 MB and removes the least recently used files.
            File root = cacheRoot != null ? cacheRoot : new File(context.getCacheDir(), "video-cache");
            return new HttpProxyCacheServer(root);
        }
    }
}
