package com.mivanix.wp.custome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView for VideoChromeClient: when a page's HTML5 video ends while full screen, it leaves
 * full screen by itself. For that it gives the page a script bridge (only while a
 * VideoChromeClient is set, and it needs JavaScript on) and hooks the videos' "ended" event.
 */
public class VideoEnabledWebView extends WebView {
    static final String BRIDGE_NAME = "_VideoEnabledWebView";

    private VideoChromeClient videoChromeClient;
    private boolean bridgeAdded;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the client before loading the page: the bridge reaches pages loaded after it.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof VideoChromeClient) {
            videoChromeClient = (VideoChromeClient) client;
            // The bridge is added once only. A later VideoChromeClient reuses it, because the
            // bridge reads whichever client the field holds.
            if (!bridgeAdded) {
                addJavascriptInterface(new VideoEndBridge(), BRIDGE_NAME);
                bridgeAdded = true;
            }
        } else {
            // With another client, the bridge stays on the page but notifyVideoEnd does nothing.
            videoChromeClient = null;
        }
        super.setWebChromeClient(client);
    }

    /**
     * Called by VideoChromeClient when a video goes full screen.
     */
    void watchVideoEnd() {
        // Without JavaScript the hook script cannot run, and without the bridge its call would
        // fail.
        if (!bridgeAdded || !getSettings().getJavaScriptEnabled()) {
            return;
        }
        // _endWatched stops repeated full-screen entries from adding a second listener. Videos
        // added to the page later are hooked on the next full screen.
        evaluateJavascript("(function(){var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){if(!v[i]._endWatched){v[i]._endWatched=true;"
                + "v[i].addEventListener('ended',function(){" + BRIDGE_NAME + ".notifyVideoEnd();});}}})();", null);
    }

    private class VideoEndBridge {
        /**
         * Runs on a WebView thread, so the view work is posted to the UI thread.
         */
        @JavascriptInterface
        public void notifyVideoEnd() {
            post(new Runnable() {
                @Override
                public void run() {
                    // The client is checked on the UI thread, because it may have been replaced
                    // after the script called in.
                    if (videoChromeClient != null) {
                        videoChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }
}
