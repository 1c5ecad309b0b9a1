package com.mivanix.fab_pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One glyph of an icon font (e.g. material.ttf) as a drawable, for menu items and buttons: set
 * the typeface, colour, size and the glyph's text. Its intrinsic size is the glyph size.
 */
public class FabIconDrawable extends Drawable {
    /**
     * Default glyph size in dp. setSize converts it to pixels with the display density.
     */
    private static final float DEFAULT_SIZE_DP = 24f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String text = "";
    private int sizePx;

    public FabIconDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        setSize(DEFAULT_SIZE_DP);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Glyph size in dp.
     */
    public void setSize(float size) {
        // Rounded to whole pixels so the text size and the intrinsic size agree. For example, 24
        // dp at density 1.5 gives 36 px.
        sizePx = Math.round(size * density);
        paint.setTextSize(sizePx);
        invalidateSelf();
    }

    public void setText(String text) {
        // Null is stored as the empty string, so draw() never passes null to drawText.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Ascent is negative, so this puts the glyph's middle on the bounds' middle.
        float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
        // The centre alignment set in the constructor puts the glyph's middle on the bounds'
        // centre x.
        canvas.drawText(text, bounds.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the glyph leaves the rest of its bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
