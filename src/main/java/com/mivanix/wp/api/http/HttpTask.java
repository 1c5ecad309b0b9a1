/*
 * Runs one GET or form POST on a background thread and reports the body or an error, together with
 * the caller's tag, to a ResultCallback on the thread that created the task. Callers set params,
 * tag and showDialog, replace the callback, then call execute, which shows the optional loading
 * dialog and submits run to a one-shot executor. run takes the GET path only for the exact string
 * "GET" and posts the form for any other method. Some result codes are HTTP statuses and others
 * are fixed values set here: 1000, 404 and 200.
 */
package com.mivanix.wp.api.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.adapter.PostOneAdapter2;
import com.mivanix.wp.api.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpTask implements Runnable {
    Context context;
    LoadingDialog dialog;

    private Object tag;

    ExecutorService executor;
    private boolean showDialog = false;
    private String url, method;
    private ArrayList<NameValuePair> params;
    /**
     * Bound to the constructing thread's Looper; every callback is posted through it, and a thread
     * without a Looper cannot construct a task.
     */
    Handler handler = new Handler();
    /**
     * Holds the status of the last GET, which is copied into a final local before the result is
     * posted.
     */
    private int responseCode = 0;

    /**
     * Ignores every outcome by default; replace it before execute() to receive results.
     */
    public ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(Object tag, String result, int resultCode) {
        }

        @Override
        public void onError(Object tag, Exception e, int resultCode) {
        }
    };

    public interface ResultCallback {
        void onResult(Object tag, String result, int resultCode);

        void onError(Object tag, Exception e, int resultCode);
    }

    public HttpTask(Context context, String url, String method) {
        this.method = method;
        this.url = url;
        this.context = context;
    }

    /**
     * Protocol and I/O failures both report code 1000. A completed exchange reports 200 whatever
     * status the server sent, with the body decoded as UTF-8.
     */
    private void postForm() {
        Boolean hasException = false;
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        String responseText = "";
        try {
            // The form is encoded as UTF-8, as the reply is decoded.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setHeader("Connection", "keep-alive");
            HttpResponse response = client.execute(httpPost);
            responseText = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (final ClientProtocolException ex) {
            hasException = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(tag, ex, 1000);
                }
            });
        } catch (final IOException ex) {
            hasException = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(tag, ex, 1000);
                }
            });
        }
        if (!hasException) {
            final String resultCopy = responseText;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(tag, resultCopy, 200);
                }
            });
        }
        // Dismissal comes after the posts, so it runs on the worker thread after the callback has
        // been queued.
        if (showDialog)
            dialog.dismiss();

    }

    @Override
    public void run() {
        // The comparison is case-sensitive, so "get" takes the POST path, and a null method
        // throws.
        if (method.equals("GET"))
            getRequest();
        else
            postForm();
    }

    private void getRequest() {

        // When offline, the dialog is closed and onError gets a null exception with code 1000; no
        // connection is opened.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (showDialog)
                dialog.dismiss();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(tag, null, 1000);
                    Log.i("Place", "Check onError no access net");
                }
            });
            return;
        }

        Boolean hasException = false;
        final StringBuffer buffer = new StringBuffer();
        try {
            URL url_ = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url_.openConnection();
            // Only status 200 reads the body; any other status, say 500, posts onError(tag, null,
            // 500) and skips the result.
            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                // Reads the body one char at a time in the platform default charset, unlike the
                // POST path, which uses UTF-8.
                int c;
                while ((c = reader.read()) != -1) {
                    buffer.append((char) c);
                }
                Log.i("Place", "Result=" + buffer.toString());
            } else {
                hasException = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(tag, null, responseCode);
                    }
                });
            }
            connection.disconnect();
        } catch (final Exception ex) {
            hasException = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("Place", "Async Catch Error: " + ex);
                    callback.onError(tag, ex, 404);
                }
            });
        }

        // The flag keeps a success post from following an error post.
        if (!hasException) {
            final int code = responseCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(tag, buffer.toString(), code);
                }
            });
        }
        if (showDialog)
            dialog.dismiss();

    }

    public void setShowDialog(Boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    /**
     * The dialog is shown on the calling thread before the work is submitted; with showDialog
     * true, the context must be an Activity.
     */
    public void execute() {
        if (showDialog) {
            dialog = new LoadingDialog((Activity) context);
            dialog.setMessage("چند لحظه صبر کنید...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Each call builds a new single-thread executor, shut down once this task has run.
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    /**
     * Groups a progress bar, a list view and an adapter into one object.
     */
    public static class ViewHolder {
        public ProgressBar progressBar;
        public RecyclerView recyclerView;
        public PostOneAdapter2 adapter;

        public ViewHolder(ProgressBar progressBar, RecyclerView listView, PostOneAdapter2 adapter) {
            this.progressBar = progressBar;
            this.recyclerView = listView;
            this.adapter = adapter;
        }
    }

}
