package com.mivanix.wp.custome;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Gives a screen the app language that LocaleSettings stored (Persian by default) and the layout
 * direction that goes with it.
 */
public class LayoutHelper {
    public static final int DIRECTION_LTR = View.LAYOUT_DIRECTION_LTR;
    public static final int DIRECTION_RTL = View.LAYOUT_DIRECTION_RTL;

    private final Context context;
    private final Locale locale;

    public LayoutHelper(Context context) {
        this.context = context;
        // This is read once. A later LocaleSettings.apply() does not reach this instance, so make
        // a new helper per screen.
        this.locale = LocaleSettings.getLocale(context);
    }

    /**
     * Puts the app locale into the context's resources and returns that same context, so an
     * activity stays an activity (its theme, dialogs and casts keep working) while its strings
     * and layouts follow the app language.
     */
    public Context getLocalizedContext() {
        // applyLocale also makes this locale the JVM default for the whole process.
        LocaleSettings.applyLocale(context, locale);
        return context;
    }

    /**
     * DIRECTION_RTL for right-to-left languages such as Persian, else DIRECTION_LTR.
     */
    public int getLayoutDirection() {
        // For example, "fa" gives DIRECTION_RTL and "en" gives DIRECTION_LTR; the constants above
        // hold the same values.
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
