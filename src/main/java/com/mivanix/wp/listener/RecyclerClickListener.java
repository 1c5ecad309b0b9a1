package com.mivanix.wp.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.model.Post2;

import java.util.List;

/**
 * Turns a single tap on a RecyclerView child into a callback with that child's adapter position. A
 * GestureDetector decides whether the touch stream forms a tap. When an item list was supplied,
 * that list is passed along with the position; otherwise only the position is reported.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;
    List<Post2> items = null;

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface RecyclerClickCallback {
        void onItemClick(View v, int pos);

        void onItemClickWithItems(View view, int position, List<Post2> items);
    }

    private RecyclerClickCallback listener;

    public RecyclerClickListener(Context context, RecyclerClickCallback callback, List<Post2> items) {
        this.listener = callback;
        this.items = items;
        // Returning true from onSingleTapUp makes the detector's onTouchEvent return true on the
        // up event of a tap, which is what the intercept method checks for.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Exactly one branch fires, chosen by whether items is null. Returning true intercepts the
        // event, so the tapped child does not receive that touch.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent) && items != null) {
            listener.onItemClickWithItems(childView, view.getChildPosition(childView), items);
            return true;
        }
        if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent) && items == null) {
            listener.onItemClick(childView, view.getChildPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }
}
