package com.mivanix.wp.custome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's language. apply() stores the chosen language, makes it the JVM default locale and
 * puts it into the given context's resources; LayoutHelper reads the stored language back for
 * each screen. A language that is empty or not an ISO 639 code gives way to the fallback one.
 */
public class LocaleSettings {
    /** Persian: the app's texts are Persian and its screens run right to left. */
    public static final String DEFAULT_LANGUAGE = "fa";
    public static final String FALLBACK_LANGUAGE = "en";

    static final String PREFS_NAME = "locale_settings";
    static final String KEY_LANGUAGE = "language";

    private final Context context;
    private String language = DEFAULT_LANGUAGE;
    private String fallbackLanguage = FALLBACK_LANGUAGE;

    public LocaleSettings(Context context) {
        this.context = context;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFallbackLanguage(String fallbackLanguage) {
        this.fallbackLanguage = fallbackLanguage;
    }

    public void apply() {
        // Two steps down: "xx" becomes the fallback "en". If the fallback is unknown as well, for
        // example null, DEFAULT_LANGUAGE "fa" is used.
        String chosen = isKnownLanguage(language) ? language : fallbackLanguage;
        if (!isKnownLanguage(chosen)) {
            chosen = DEFAULT_LANGUAGE;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // SharedPreferences.apply writes to disk later, but it updates the in-memory copy at once,
        // so getLocale in this process sees the new language right away.
        prefs.edit().putString(KEY_LANGUAGE, chosen).apply();
        applyLocale(context, new Locale(chosen));
    }

    /**
     * The language the last apply() stored, or DEFAULT_LANGUAGE before any apply().
     */
    static Locale getLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new Locale(prefs.getString(KEY_LANGUAGE, DEFAULT_LANGUAGE));
    }

    /**
     * Sets the locale (and with it the layout direction) on the context's own resources, so
     * getString and layout inflation through this context follow it.
     */
    @SuppressWarnings("deprecation")
    static void applyLocale(Context context, Locale locale) {
        // The JVM default also drives String.format, number and date formatting outside these
        // resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The copy keeps the resources' live Configuration untouched until updateConfiguration
        // swaps it in whole.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static boolean isKnownLanguage(String language) {
        // getISOLanguages lists lowercase two-letter codes, so "EN", "fa-IR" or "fa_IR" count as
        // unknown.
        return language != null && !language.isEmpty()
                && Arrays.asList(Locale.getISOLanguages()).contains(language);
    }
}
