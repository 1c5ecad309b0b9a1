package com.mivanix.wp.custome;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space around every item of a RecyclerView. The four sizes are in dp.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public SpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // dp to px: 4 dp at density 2.625 is 10.5, which rounds to 11 px.
        float density = view.getResources().getDisplayMetrics().density;
        // Each item gets all four offsets. Between two items the gap is bottom plus top, for
        // example 4 + 4 = 8 dp, while the list edges get one side only.
        outRect.set(Math.round(left * density), Math.round(top * density),
                Math.round(right * density), Math.round(bottom * density));
    }
}
