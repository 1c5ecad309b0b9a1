package com.mivanix.wp.api;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a RecyclerView row with the row's view and adapter position; scrolling and
 * other touches stay with the RecyclerView.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private final ItemClickCallback callback;

    public RecyclerItemTouchListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        // Only a released single tap returns true. Drags, flings and long presses return false and
        // stay with the RecyclerView.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // With no callback nothing is ever intercepted.
        if (child != null && callback != null && gestureDetector.onTouchEvent(event)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row that is being removed or is not yet bound has NO_POSITION, and its tap is
            // dropped.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
                // Returning true intercepts the gesture, so the row's own views get a cancel
                // instead of the tap.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }
}
