package com.mivanix.wp.custome;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded, filled and outlined backgrounds for cards and buttons. Radii and widths are pixels.
 */
public final class DrawableFactory {
    /** Corner radius of a card's top corners. */
    public static final int TOP_RADIUS = 15;
    /** Corner radius of a card's bottom corners. */
    public static final int BOTTOM_RADIUS = 15;

    /**
     * Only static factory methods; no instances.
     */
    private DrawableFactory() {
    }

    /**
     * A rectangle whose two top corners are rounded by topRadius and two bottom corners by
     * bottomRadius (0 keeps them square), filled with fillColor and outlined strokeWidth wide in
     * strokeColor.
     */
    public static GradientDrawable createBackground(float topRadius, float bottomRadius, int strokeWidth,
                                                    int strokeColor, int fillColor) {
        // For example, topRadius 15 and bottomRadius 0 give rounded top corners and square bottom
        // ones.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Pairs of x/y radii, clockwise from the top-left corner.
        drawable.setCornerRadii(new float[]{
                topRadius, topRadius, topRadius, topRadius,
                bottomRadius, bottomRadius, bottomRadius, bottomRadius});
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * The same with one radius for all four corners.
     */
    public static GradientDrawable createBackground(float radius, int strokeWidth, int strokeColor, int fillColor) {
        // The same radius for top and bottom rounds all four corners equally.
        return createBackground(radius, radius, strokeWidth, strokeColor, fillColor);
    }
}
