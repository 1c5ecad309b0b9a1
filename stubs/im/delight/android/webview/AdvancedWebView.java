// Stand-in for im.delight.android.webview.AdvancedWebView (Android-AdvancedWebView), which no
// Maven registry serves: a WebView that reports page events to a Listener. Only the members the
// app calls.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        /**
         * For links to hosts outside a permitted list; the app sets no such list, so the stand-in
         * never calls it.
         */
        void onExternalPageRequest(String url);
    }

    private Listener listener;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The listener hears page starts, finishes, main-frame errors and downloads, until the caller
     * replaces the WebViewClient or DownloadListener with its own.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /**
     * The real view takes the result of the file chooser it opened for an upload field here; the
     * stand-in opens no chooser, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    private void init() {
        // The library overrides setWebViewClient and wraps the caller's client so that its
        // listener keeps firing. This stub does not, so a later setWebViewClient call silences the
        // listener.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null)
                    listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null)
                    listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null)
                    listener.onPageError(errorCode, description, failingUrl);
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null)
                    listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                            mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }
}
