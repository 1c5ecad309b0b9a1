package com.mivanix.wp.custome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a WebView play HTML5 video full screen: the page's video view goes into videoLayout while
 * nonVideoLayout is hidden, and back again when the video leaves full screen. The listener hears
 * each change (to set orientation and window flags); onBackPressed leaves full screen first.
 */
public class VideoChromeClient extends WebChromeClient {
    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final WebView webView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private OnFullscreenListener fullscreenListener;

    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setFullscreenListener(OnFullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoView != null) {
            // Already full screen: refuse the second view.
            callback.onCustomViewHidden();
            return;
        }
        // videoView stays non-null exactly while full screen. onHideCustomView and onBackPressed
        // rely on that.
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE, not GONE, keeps the page layout's size and place while it is hidden.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        // Only VideoEnabledWebView reports a video's end. With a plain WebView, full screen lasts
        // until the page, or Back, calls onHideCustomView.
        if (webView instanceof VideoEnabledWebView) {
            ((VideoEnabledWebView) webView).watchVideoEnd();
        }
        if (fullscreenListener != null) {
            // The listener hears the change only after the views are swapped.
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Video end, Back and the WebView itself may all call this, so a call while not full
        // screen does nothing.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // The fields are cleared before the callback runs. If the callback leads to another
        // onHideCustomView, the check at the top returns early.
        CustomViewCallback callback = videoViewCallback;
        videoView = null;
        videoViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    /**
     * Shown by the WebView while a video is buffering.
     */
    @Override
    public View getVideoLoadingProgressView() {
        // loadingView may be null, and then the WebView's own progress view is used.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full screen if a video is full screen. Returns whether it did, so the activity
     * handles Back itself only when this returns false.
     */
    public boolean onBackPressed() {
        if (videoView != null) {
            // This goes through the same path as the WebView's own exit, so the callback and
            // listener still run.
            onHideCustomView();
            return true;
        }
        return false;
    }

    public interface OnFullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }
}
