/*
 * Sends one form-encoded POST on a background thread and hands the whole reply body, or the
 * exception, to a ResponseCallback on the thread that built the request. The constructor may show
 * a loading dialog at once. execute runs run on a one-shot executor, and run posts either the
 * result callback or the error callback through the Handler. When showDialog is set, the Dialog
 * variants of the callback are used and receive the dialog.
 */
package com.mivanix.wp.api.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class AsyncRequest implements Runnable {
    /**
     * Handed unchanged to every callback; nothing in this class changes it from -1.
     */
    public int resultCode = -1;
    String url;
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    ExecutorService executor;

    /**
     * Created with the constructing thread's Looper, so callbacks run on that thread; building an
     * AsyncRequest on a thread without a Looper throws.
     */
    Handler handler = new Handler();

    public Boolean showDialog = false;
    LoadingDialog dialog;

    /**
     * The default callback ignores every outcome, so callers assign their own before execute() to
     * see the result.
     */
    public ResponseCallback callback = new ResponseCallback() {

        @Override
        public void onResult(String result, int resultCode) {
        }

        @Override
        public void onError(Exception e, int resultCode) {
        }

        @Override
        public void onErrorDialog(Exception e, int resultCode, LoadingDialog dialog) {
        }

        @Override
        public void onResultDialog(String result, int resultCode, LoadingDialog dialog) {
        }

    };

    public interface ResponseCallback {
        void onResult(String result, int resultCode);

        void onError(Exception e, int returnCode);

        void onErrorDialog(Exception e, int resultCode, LoadingDialog dialog);

        void onResultDialog(String result, int resultCode, LoadingDialog dialog);
    }

    /**
     * With showDialog true, the context must be an Activity and the dialog is shown at once,
     * before any request starts; this class does not dismiss it, and the Dialog callbacks receive
     * it. A null showDialog fails when it is unboxed.
     */
    public AsyncRequest(Context context, String url, ArrayList<NameValuePair> params,
                        Boolean showDialog) {
        this.url = url;
        this.params = params;
        this.showDialog = showDialog;
        if (showDialog) {
            dialog = new LoadingDialog((Activity) context);
            dialog.setMessage("چند لحظه صبر کنید...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void execute() {
        // Every call creates a new single-thread pool, shut down once this request has run.
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    @Override
    public void run() {
        Boolean hasException = false;
        // The reply is joined line by line with the line breaks dropped, so a body of "a",
        // newline, "b" reaches the callback as "ab". Every HTTP status is read the same way, so an
        // error page still goes to the result callback.
        final StringBuffer buffer = new StringBuffer();
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = client.execute(post);
            InputStream inputStream = response.getEntity().getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            String line = bufferedReader.readLine();
            while (line != null) {
                buffer.append(line);
                line = bufferedReader.readLine();
            }
        } catch (final Exception ex) {
            hasException = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showDialog)
                        callback.onErrorDialog(ex, resultCode, dialog);
                    else
                        callback.onError(ex, resultCode);
                }
            });
        }
        // The flag keeps a success post from following an error post, so each request reports
        // once.
        if (!hasException) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showDialog)
                        callback.onResultDialog(buffer.toString(), resultCode, dialog);
                    else
                        callback.onResult(buffer.toString(), resultCode);
                }
            });
        }
    }
}
