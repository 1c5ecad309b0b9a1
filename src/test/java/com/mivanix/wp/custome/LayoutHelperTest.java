package com.mivanix.wp.custome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// A plain Application: these views need no app start-up.
@Config(application = android.app.Application.class)
public class LayoutHelperTest {

    @Test
    public void appliedPersianMakesScreensRightToLeft() {
        Application app = RuntimeEnvironment.getApplication();
        LocaleSettings settings = new LocaleSettings(app);
        settings.setLanguage(LocaleSettings.DEFAULT_LANGUAGE);
        settings.setFallbackLanguage(LocaleSettings.FALLBACK_LANGUAGE);
        settings.apply();

        // Settings are applied before this build, and the activity is expected to come up in
        // Persian, right to left.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutHelper helper = new LayoutHelper(activity);
        Context localized = helper.getLocalizedContext();

        // The activity itself comes back, so callers may still cast it.
        assertSame(activity, localized);
        // DEFAULT_LANGUAGE must resolve to the "fa" locale here.
        assertEquals("fa", localized.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(LayoutHelper.DIRECTION_RTL, helper.getLayoutDirection());
    }

    /**
     * A tag that names no language falls back to FALLBACK_LANGUAGE, which is expected to be "en"
     * and left to right.
     */
    @Test
    public void unknownLanguageFallsBack() {
        Application app = RuntimeEnvironment.getApplication();
        LocaleSettings settings = new LocaleSettings(app);
        settings.setLanguage("not-a-language");
        settings.setFallbackLanguage(LocaleSettings.FALLBACK_LANGUAGE);
        settings.apply();

        // This is an Application, not an activity; the helper is expected to localize either kind
        // of context.
        LayoutHelper helper = new LayoutHelper(app);
        assertEquals("en", helper.getLocalizedContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(LayoutHelper.DIRECTION_LTR, helper.getLayoutDirection());
    }
}
