package com.mivanix.wp.custome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Builds a drawable resource painted in one colour:
 * {@code with(context)}, {@code color("#rrggbb")}, {@code icon(R.drawable.x)}, {@code tint()},
 * then {@code build()}.
 */
public class IconDrawable {
    private final Context context;
    private Drawable drawable;
    private int color;
    private boolean hasColor;

    private IconDrawable(Context context) {
        this.context = context;
    }

    public static IconDrawable with(Context context) {
        return new IconDrawable(context);
    }

    /**
     * A colour string such as "#000000"; tint() applies it.
     */
    public IconDrawable color(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read. In that
        // case hasColor is not set and the earlier colour stays.
        this.color = Color.parseColor(color);
        this.hasColor = true;
        return this;
    }

    /**
     * Loads the drawable (vector drawables too). It is mutated, so tinting it leaves other users
     * of the same resource alone.
     */
    public IconDrawable icon(int drawableRes) {
        Drawable loaded = AppCompatResources.getDrawable(context, drawableRes);
        // A missing resource leaves drawable null. tint() then skips it, and build() returns null.
        this.drawable = loaded == null ? null : loaded.mutate();
        return this;
    }

    /**
     * Paints the icon in the colour given to color(); without an icon or a colour it does nothing.
     */
    public IconDrawable tint() {
        if (drawable != null && hasColor) {
            // SRC_IN keeps the icon's alpha as its shape and replaces every pixel's colour, so a
            // multicoloured icon comes out as one flat colour.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return this;
    }

    /**
     * The icon with bounds set to its intrinsic size, so setCompoundDrawables can show it as is;
     * null when icon() was not called.
     */
    public Drawable build() {
        if (drawable != null) {
            // setCompoundDrawables draws nothing sensible without bounds, and this builder sets
            // them only here, so call build() last.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
