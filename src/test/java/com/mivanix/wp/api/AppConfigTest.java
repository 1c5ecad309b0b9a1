package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.mivanix.wp.settings.AppSetting;
import com.mivanix.wp.settings.AppSettingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** AppConfig reading the "Hami_Set" rows that the startup sync stores. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Context context;
    private AppConfig config;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        config = new AppConfig(context);
    }

    /**
     * Arguments come in name, value pairs, and an odd count throws ArrayIndexOutOfBoundsException
     * on the last name.
     */
    private void store(String... nameValues) {
        List<AppSetting> rows = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) rows.add(new AppSetting(nameValues[i], nameValues[i + 1], 0));
        // Each call opens and closes its own store, so AppConfig reads only what was already
        // written.
        AppSettingStore store = new AppSettingStore(context);
        store.open();
        store.saveSettings(rows);
        store.close();
    }

    @Test
    public void readsColoursTextsAndNumbers() {
        store("CLR_ACTBG", "#1565C0", "CLR_LISTSTX", "#212121", "TXT_ACTT", "خبرنامه من",
                "NUM_MNLTYPE", "3", "TXT_MNRTI", "منو", "NUM_SRCHP", "1", "NUM_LVT", "2");

        assertEquals("#1565C0", config.getActionBarBgColor());
        assertEquals("#212121", config.getListsTextColor());
        assertEquals("خبرنامه من", config.getActionBarTitle());
        // The NUM_ rows shown here are read as ints, but getLvt returns its value as the stored
        // string.
        assertEquals(3, config.getMnlType());
        assertEquals("منو", config.getMnrtiText());
        assertEquals(1, config.getSearchPosition());
        assertEquals("2", config.getLvt());
    }

    @Test
    public void flagsAreOnOnlyForExactlyYes() {
        // Only the exact text YES turns a flag on, and both yes and true leave it off.
        store("BOL_SETCOM", "YES", "BOL_SHOWCOM", "yes", "BOL_ADADSHOWMAIN", "YES", "BOL_ADADSHOWPOST", "true");

        assertTrue(config.isSetComEnabled());
        assertFalse(config.isComShown());
        assertTrue(config.isMainAdEnabled());
        assertFalse(config.isPostAdEnabled());
    }

    @Test
    public void guardedGettersFallBackWhenRowsAreMissing() {
        store("display_author", "none");

        // Guarded getters fall back to an empty string, false or 0 when their row is absent.
        assertEquals("", config.getPostMetaVisitText());
        assertEquals("", config.getMetaLike());
        assertEquals("", config.getDefaultImageUrl());
        assertFalse(config.getDisplayLinkWebview());
        assertFalse(config.isShowPostDate());
        assertFalse(config.isPostAdEnabled());
        assertEquals(0, config.getDisplayAuthor());
        // getActionBarBgColor has no such guard, so a missing row surfaces as
        // IndexOutOfBoundsException.
        try {
            config.getActionBarBgColor();
            fail("an unguarded getter reports the missing row");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void setValueAddsOrReplacesOneRow() {
        store("TXT_ACTT", "قدیم", "CLR_ACTBG", "#000000");

        // Replacing an existing name must keep a single row, and an unknown name is added as a new
        // row.
        config.setValue("TXT_ACTT", "تازه");
        config.setValue("woo2app_googleloginkey", "key");

        assertEquals("تازه", config.getActionBarTitle());
        // Rows not named in setValue keep their values.
        assertEquals("#000000", config.getActionBarBgColor());
        AppSettingStore store = new AppSettingStore(context);
        store.open();
        assertEquals(1, store.select("Hami_Set", "name = 'TXT_ACTT'").size());
        assertEquals("key", store.select("Hami_Set", "name = 'woo2app_googleloginkey'").get(0).getValue());
        store.close();
    }

    @Test
    public void datesFollowTheCalendarType() {
        store("NUM_CALTYPE", "1");
        // Calendar type 1 gives the solar date, and an unknown type such as 9 gives an empty
        // string.
        assertEquals("1403/01/01", config.convertDate("2024-03-20 10:00:00"));

        store("NUM_CALTYPE", "9");
        assertEquals("", config.convertDate("2024-03-20 10:00:00"));
    }
}
