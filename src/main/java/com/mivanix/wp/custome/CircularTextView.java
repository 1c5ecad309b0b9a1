package com.mivanix.wp.custome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view drawn on a filled circle with an optional ring, e.g. a count badge. It measures
 * itself square so the circle fits around the text.
 */
public class CircularTextView extends AppCompatTextView {
    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        solidPaint.setStyle(Paint.Style.FILL);
        // Both paints start transparent, so the view looks like a plain text view until colours
        // are set.
        solidPaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
    }

    /**
     * Fill colour, a colour string such as "#ff0000".
     */
    public void setSolidColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        solidPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Ring colour, a colour string such as "#ffffff".
     */
    public void setStrokeColor(String color) {
        strokePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Ring width in dp; 0 draws no ring.
     */
    public void setStrokeWidth(int dp) {
        // For example, 2 dp at density 3 gives a 6 px ring.
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The side is the larger measured side, so the circle spans the text's wider dimension.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half is used so the circle fits even if the layout forces a non-square size.
        float radius = Math.min(cx, cy);
        // The ring is centred on its path, so both circles shrink by its width to stay inside.
        canvas.drawCircle(cx, cy, radius - strokeWidth, solidPaint);
        if (strokeWidth > 0) {
            // For example, with radius 30 and width 4, the ring covers 26 to 30 around its path at
            // 28, and the fill ends at 26.
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2f, strokePaint);
        }
        // The text is drawn last, on top of both circles.
        super.onDraw(canvas);
    }
}
