/*
 * Builds a ShapeDrawable that fills a rectangle or oval with one color, can outline it with a
 * darker border, and draws one line of text centered on it. A fluent builder collects the
 * settings. builder() exposes only TextDrawableStart, which can build a round drawable at once or
 * move to toConfig() to set width, height and font before toStart() returns to building. A width,
 * height or font size of -1 is resolved from the bounds on each draw, so one drawable adapts to
 * whatever size it is given.
 */
package com.mivanix.wp.CustomeViews.view.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class TextDrawable extends ShapeDrawable {
    private final int width;
    private final int height;
    private final int color;
    private final int borderWidth;
    private final int fontSize;
    private final float radius;
    private final String text;
    private final Paint textPaint;
    private final Paint borderPaint;
    private final RectShape shape;

    public static TextDrawableStart builder() {
        return new TextDrawableBuilder2();
    }

    /**
     * Scales each RGB channel by 0.9 and truncates, with alpha forced opaque by Color.rgb; for
     * example 200,100,50 becomes 180,90,45. The border is drawn in this color.
     */
    private int darken(int color) {
        return Color.rgb((int) (0.9F * (float) Color.red(color)), (int) (0.9F * (float) Color.green(color)), (int) (0.9F * (float) Color.blue(color)));
    }

    private TextDrawable(TextDrawableBuilder2 builder) {
        super(builder.shape);
        this.shape = builder.shape;
        this.height = builder.height;
        this.width = builder.width;
        this.radius = builder.radius;
        // When upper-casing is requested it uses the default locale's rules.
        this.text = builder.toUpperCase ? builder.text.toUpperCase() : builder.text;
        this.color = builder.color;
        this.fontSize = builder.fontSize;
        this.textPaint = new Paint();
        this.textPaint.setColor(builder.textColor);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFakeBoldText(builder.bold);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTypeface(builder.font);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setStrokeWidth(builder.borderWidth);
        this.borderWidth = builder.borderWidth;
        this.borderPaint = new Paint();
        this.borderPaint.setColor(this.darken(this.color));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.borderWidth);
        // The inherited ShapeDrawable paint fills the shape, while text and border have their own
        // paints, so the setAlpha and setColorFilter overrides below change only the text.
        this.getPaint().setColor(this.color);
    }

    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(this.getBounds());
        // A stroke straddles its path, so insetting by half the stroke width keeps the whole
        // border inside the bounds; integer division means a width of 5 insets by 2.
        rect.inset(this.borderWidth / 2, this.borderWidth / 2);
        if (this.shape instanceof OvalShape) {
            canvas.drawOval(rect, this.borderPaint);
        } else if (this.shape instanceof RoundRectShape) {
            // The same radius is used for the horizontal and vertical corner radii.
            canvas.drawRoundRect(rect, this.radius, this.radius, this.borderPaint);
        } else {
            canvas.drawRect(rect, this.borderPaint);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // The superclass fills the shape first, so the border and text painted next lie on top of
        // the fill.
        super.draw(canvas);
        Rect r = this.getBounds();
        if (this.borderWidth > 0) {
            this.drawBorder(canvas);
        }

        // Saving before the translate lets restoreToCount undo it, keeping the canvas state
        // unchanged for the caller.
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int width = this.width < 0 ? r.width() : this.width;
        int height = this.height < 0 ? r.height() : this.height;
        // An automatic font size is half the smaller side; for example bounds of 100 by 60 give
        // 30.
        int fontSize = this.fontSize < 0 ? Math.min(width, height) / 2 : this.fontSize;
        this.textPaint.setTextSize(fontSize);
        // CENTER alignment centers the text horizontally at width/2. Ascent is negative and
        // descent positive, so subtracting half their sum moves the baseline down until the
        // glyphs' middle is at height/2; with ascent -22 and descent 6 the baseline sits 8 below
        // the center.
        canvas.drawText(this.text, width / 2, (float) (height / 2) - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0F, this.textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.textPaint.setColorFilter(cf);
    }

    /**
     * An unset width stays -1, which a Drawable reports as having no intrinsic width; the same
     * applies to height below.
     */
    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    public interface TextDrawableShape {
    }

    public interface TextDrawableStart {
        TextDrawable buildRound(String text, int color);

        TextDrawableBuilder toConfig();
    }

    public interface TextDrawableBuilder {
        TextDrawableBuilder setWidth(int width);

        TextDrawableBuilder setFont(Typeface font);

        TextDrawableStart toStart();

        TextDrawableBuilder setHeight(int height);
    }

    /**
     * One mutable object implements all three builder interfaces and every setter returns this, so
     * the interface types only narrow which calls a caller is offered.
     */
    public static class TextDrawableBuilder2 implements TextDrawableShape, TextDrawableStart, TextDrawableBuilder {
        private String text = "";
        private int color = Color.GRAY;
        public int textColor = Color.WHITE;
        private int borderWidth = 0;
        private int width = -1;
        private int height = -1;
        private RectShape shape = new RectShape();
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private int fontSize = -1;
        private boolean bold = false;
        private boolean toUpperCase = false;
        public float radius;

        private TextDrawableBuilder2() {
        }

        public TextDrawableBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public TextDrawableBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * The TextDrawableShape returned declares no methods, so chaining after circle() needs a
         * cast.
         */
        public TextDrawableShape circle() {
            this.shape = new OvalShape();
            return this;
        }

        public TextDrawableBuilder setFont(Typeface font) {
            this.font = font;
            return this;
        }

        /**
         * The constructor reads each builder field into final fields, so changing this builder
         * later does not alter drawables already built.
         */
        public TextDrawable build(String text, int color) {
            this.color = color;
            this.text = text;
            return new TextDrawable(this);
        }

        // Switches to an oval shape before building.
        @Override
        public TextDrawable buildRound(String text, int color) {
            circle();
            return build(text, color);
        }

        public TextDrawableStart toStart() {
            return this;
        }

        @Override
        public TextDrawableBuilder toConfig() {
            return this;
        }
    }
}
