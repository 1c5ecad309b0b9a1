package com.mivanix.fab_pro;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The app's floating action menu: Clans' FloatingActionMenu plus setters for the label side,
 * the opening direction and the spacing between buttons, which Clans only reads from XML.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Which side the labels show on: 0 left, 1 right.
     */
    public void setLabelPosition(int position) {
        setMenuField("mLabelsPosition", position);
    }

    /**
     * Which way the menu opens: 0 up, 1 down.
     */
    public void setOpenDirection(int direction) {
        setMenuField("mOpenDirection", direction);
    }

    /**
     * The space between the buttons, in pixels.
     */
    public void setButtonSpacing(int spacing) {
        setMenuField("mButtonSpacing", spacing);
    }

    /**
     * Writes a private int field of the Clans menu. A renamed field fails loudly with
     * IllegalStateException instead of being ignored. requestLayout then lays the menu out again
     * with the new value.
     */
    private void setMenuField(String name, int value) {
        try {
            // The lookup is on the Clans class, not on this subclass, because getDeclaredField
            // sees only the fields declared by that exact class.
            Field field = com.github.clans.fab.FloatingActionMenu.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(this, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Clans FloatingActionMenu has no field " + name, e);
        }
        requestLayout();
    }
}
