package com.mivanix.wp.CustomeViews.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView for the payment gateway's forms: it takes focus on the first touch and reports itself
 * as a text editor, so tapping a field of the bank's page opens the soft keyboard even inside
 * the pull-to-refresh layout.
 */
public class HamiWebView extends WebView {

    public HamiWebView(Context context) {
        super(context);
        init();
    }

    public HamiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HamiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Touch-mode focusability lets requestFocus() succeed from a touch.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Focus is requested before the WebView handles the event, on both down and up, and only
        // when it is missing.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !hasFocus()) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Always true, so the input method treats this view as an editor and can show the keyboard
        // for it.
        return true;
    }
}
