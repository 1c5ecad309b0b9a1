package com.mivanix.wp.CustomeViews.view.textdrawable.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A palette of background colours for letter avatars, dark enough for white letters;
 * getColor() picks one at random.
 */
public class AvatarStyle {
    /**
     * Every entry has full alpha, so the avatar backgrounds are always opaque.
     */
    public static final AvatarStyle DEFAULT = new AvatarStyle(Arrays.asList(
            0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff3949ab, 0xff1e88e5,
            0xff0277bd, 0xff00838f, 0xff00897b, 0xff2e7d32, 0xffef6c00, 0xfff4511e,
            0xff6d4c41, 0xff546e7a));

    private final List<Integer> colors;
    private final Random random = new Random();

    private AvatarStyle(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor() {
        // Each call picks anew, so repeated calls can return different colours.
        return colors.get(random.nextInt(colors.size()));
    }
}
