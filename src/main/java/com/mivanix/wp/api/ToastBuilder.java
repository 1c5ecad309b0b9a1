/*
 * Draws one text string in the material.ttf asset font as a square Drawable, sized from a text
 * size scaled by the screen's horizontal dpi. The nested builder supplies fixed defaults plus the
 * context, text and color, and build passes them all to the constructor. The constructor measures
 * the box and configures a single Paint, which draw, setAlpha and setColorFilter then share.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ToastBuilder extends Drawable {
    private final Paint paint;
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private final Context context;
    private final String text;
    private final float baselineY;
    private final int color;
    private final boolean antiAlias;
    private final boolean fakeBold;
    private final float shadowRadius;
    private final float shadowDx;
    private final float shadowDy;
    private final int shadowColor;

    /**
     * Only the context, text and color come from the constructor. Because there are no setters,
     * the text size of 32, anti-aliasing, fake bold and a zero-radius shadow always keep their
     * defaults.
     */
    public static class MaterialDrawableBuilder {
        private Context context;
        private String text;

        private int textSize = 32;
        private int color = Color.GRAY;
        private boolean antiAlias = true;
        private boolean fakeBold = true;
        private float shadowRadius = 0.0f;
        private float shadowDx = 0.0f;
        private float shadowDy = 0.0f;
        private int shadowColor = Color.WHITE;

        public MaterialDrawableBuilder(Context context, String text, int color) {
            this.context = context;
            this.text = text;
            this.color = color;
        }

        public ToastBuilder build() {
            return new ToastBuilder(text, textSize, color, antiAlias, fakeBold, shadowRadius, shadowDx, shadowDy, shadowColor,context);
        }
    }

    public ToastBuilder(String text, int textSize, int color, boolean antiAlias, boolean fakeBold, float shadowRadius, float shadowDx, float shadowDy, int shadowColor, Context context) {
        this.context = context;
        this.text = text;
        // The baseline sits at 88% of the box height, and the same number becomes the text size
        // below. With textSize 32 and an xdpi of 320, the box is 64 pixels and the baseline is
        // 56.32.
        baselineY = scaleToDensity(textSize) * 0.88f;
        intrinsicHeight = scaleToDensity(textSize);
        intrinsicWidth = scaleToDensity(textSize);
        this.color = color;
        this.antiAlias = antiAlias;
        this.fakeBold = fakeBold;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;

        // init paint
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(this.color);
        paint.setTextSize(baselineY);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/material.ttf"));
        paint.setAntiAlias(this.antiAlias);
        paint.setFakeBoldText(this.fakeBold);
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
    }

    /**
     * Multiplies by xdpi over DENSITY_DEFAULT (160), using the measured horizontal dpi rather than
     * the density bucket. For example, 32 on a 240 xdpi screen becomes round(48.0) = 48 pixels.
     */
    private int scaleToDensity(int value) {
        return Math.round(value * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void draw(Canvas canvas) {
        // The text is centred on x at half the width because the paint aligns to CENTER. Drawing
        // starts from the canvas origin, not from getBounds().
        canvas.drawText(text, intrinsicWidth / 2.0f, baselineY, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // Changes the shared Paint, so the new alpha applies to every later draw.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyph pixels are painted and the rest of the
        // box stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
