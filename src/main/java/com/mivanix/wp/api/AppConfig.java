/*
 * Reads display and behaviour settings stored as name/value rows in the "Hami_Set" table and
 * returns them as strings, ints, booleans, typefaces or formatted dates. Nearly every getter
 * follows one pattern: open an AppSettingStore, select the rows whose name matches a fixed key,
 * take the first row, close the store and convert its value. The Context and the last row read are
 * static, so every instance shares them, and a constructor must run before any getter or setValue
 * is called. Some getters catch every failure and return a default, while the rest let a missing
 * row or an unparsable value throw to the caller.
 */
package com.mivanix.wp.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.settings.AppSetting;
import com.mivanix.wp.settings.AppSettingStore;
import com.mivanix.wp.model.Post2;
import app.features.flags.FeatureFlags;

public class AppConfig {

	/**
	 * Shared by all instances and overwritten by each constructor call. Every getter, setValue and
	 * the font loaders reach the database or assets through whichever context was stored last.
	 */
	static Context context;
	/**
	 * Holds only the row from the most recent lookup. Every getter overwrites it before reading,
	 * so its value means nothing between calls.
	 */
	static AppSetting setting;

	/**
	 * The only lasting effect is storing the context in the static field; the JSONObject is
	 * created and then dropped.
	 */
	public AppConfig(Context con) {
		@SuppressWarnings("unused")
		JSONObject jo;
		jo = new JSONObject();
		AppConfig.context = con;
	}

	public String getPostMetaVisitText() {
		// The try covers both the lookup and the read, so a missing row or any other failure
		// returns the empty string instead of throwing.
		try {
			String tbnm = "Hami_Set";
			String where = "name = 'txt_post_meta_visit'";

			AppSettingStore store = new AppSettingStore(context);
			store.open();
			setting = store.select(tbnm, where).get(0);
			store.close();

			return setting.getValue();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * There is no try here. If the select finds no 'TXT_MNRIC' row, get(0) throws and the
	 * exception reaches the caller; the same holds for every getter below that lacks a try.
	 */
	public String getMnricText() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_MNRIC'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the stored value is not a plain decimal
	 * integer, for example "2 " with a trailing space.
	 */
	public int getMnrType() {
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_MNRTYPE'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return Integer.parseInt(setting.getValue());
	}

	public String getMnrtiText() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_MNRTI'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getSplashText() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_SPLASHPL'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getListsBgColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_LISTSBG'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getListsTextColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_LISTSTX'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getCalendarType() {
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_CALTYPE'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

    /**
     * Returned as the raw string even though the key starts with NUM_, so callers must parse it
     * themselves.
     */
    public String getLvt() {
        String tbnm = "Hami_Set";
        String where = "name = 'NUM_LVT'";

        AppSettingStore store = new AppSettingStore(context);
        store.open();
        setting = store.select(tbnm, where).get(0);
        store.close();

        return setting.getValue();
    }


	public Boolean getDisplayLinkWebview() {
        try {
            String tbnm = "Hami_Set";
            String where = "name = 'display_link_webview'";

            AppSettingStore store = new AppSettingStore(context);
            store.open();
            setting = store.select(tbnm, where).get(0);
            store.close();

            // Boolean.valueOf gives true only for "true" in any letter case. A stored "YES"
            // therefore reads as false here, unlike the BOL_ keys further down, which compare
            // against "YES".
            return Boolean.valueOf(setting.getValue());
        } catch (Exception ex) {
            // Also covers an empty result, so a missing row reads as false.
            return false;
        }
	}

    public boolean isShowPostDate() {
        try {
            String tbnm = "Hami_Set";
            String where = "name = 'post_date'";

            AppSettingStore store = new AppSettingStore(context);
            store.open();
            setting = store.select(tbnm, where).get(0);
            store.close();
             return Boolean.valueOf(setting.getValue());
        } catch (Exception ex) {
            return false;
        }
    }
    public boolean isSharePost() {
        try {
            String tbnm = "Hami_Set";
            String where = "name = 'share_post'";

            AppSettingStore store = new AppSettingStore(context);
            store.open();
            setting = store.select(tbnm, where).get(0);
            store.close();
            return Boolean.valueOf(setting.getValue());
        } catch (Exception ex) {
            return false;
        }
    }
    public String getDefaultImageUrl() {
		// Starting from the empty string lets the empty catch fall through to the return, so any
		// failure yields "".
		String url = "";
		try {
			String tbnm = "Hami_Set";
			String where = "name = 'txt_url_default_image'";

			AppSettingStore store = new AppSettingStore(context);
			store.open();
			setting = store.select(tbnm, where).get(0);
			store.close();

			url = setting.getValue();
		} catch (Exception ex) {

		}
		return url;
	}

    public String getMetaLike() {
        try {
            String tbnm = "Hami_Set";
            String where = "name = 'meta_like'";

            AppSettingStore store = new AppSettingStore(context);
            store.open();
            setting = store.select(tbnm, where).get(0);
            store.close();

            return setting.getValue();
        } catch (Exception ex) {
            return "";
        }
    }


	public int getDisplayAuthor() {
		String tbnm = "Hami_Set";
		String where = "name = 'display_author'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		// The lookup above is outside the try, so only a parse failure falls back to 0; a missing
		// row still throws.
		int num = 0;
        try {
            num = Integer.parseInt(setting.getValue());
        } catch (Exception ex) {

        }
		return num;
	}

	public String getActionBarBgColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_ACTBG'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getActionBarTextColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_ACTTX'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getActionBarTitle() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_ACTT'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public Boolean isMainAdEnabled() {
        // The feature flag is checked first. When "F-ads-revenue" is off, the database is never
        // read and the result is false whatever is stored.
        if(! FeatureFlags.isEnabled("F-ads-revenue")){
            return false;
        }
        String tbnm = "Hami_Set";
		// Uses LIKE with no wildcards. In SQLite this matches the name while ignoring ASCII letter
		// case, whereas the other getters use = and need an exact match.
		String where = "name like 'BOL_ADADSHOWMAIN'";

		AppSettingStore store;
		try {
			store = new AppSettingStore(context);
			store.open();
			setting = store.select(tbnm, where).get(0);
			store.close();
			Log.i("Place", "ADAD<>" + setting.getValue());
			// The comparison is case-sensitive: "YES" gives true, while "yes" or "Yes" give false.
			// A null value throws inside the try and also ends as false.
			if (setting.getValue().equals("YES")) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isPostAdEnabled() {
        // Uses the same gate as isMainAdEnabled, so no lookup happens while the flag is off.
        if(! FeatureFlags.isEnabled("F-ads-revenue")){
            return false;
        }
		try {
			String tbnm = "Hami_Set";
			String where = "name = 'BOL_ADADSHOWPOST'";

			AppSettingStore store = new AppSettingStore(context);
			store.open();
			setting = store.select(tbnm, where).get(0);
			store.close();
			if (setting.getValue().equals("YES")) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Unlike the ad getters, this has no try. A missing 'BOL_STA' row throws, and any value other
	 * than exactly "YES" gives false.
	 */
	public boolean isStaEnabled() {
		String tbnm = "Hami_Set";
		String where = "name = 'BOL_STA'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();
		if (setting.getValue().equals("YES")) {
			return true;
		} else
			return false;

	}

	public int getSearchPosition() {
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_SRCHP'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return Integer.parseInt(setting.getValue());
	}

	public int getMnfType() {
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_MNFTYPE'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return Integer.parseInt(setting.getValue());
	}

	public String getMnfTitle() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_MNFTI'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	/**
	 * Each call reads the database and loads a fresh Typeface from the assets. Stored values 1 to
	 * 5 each pick their own font file. Any other number, such as 0 or 7, falls to the default,
	 * which is the same file as 3, and a non-numeric value throws.
	 */
	public Typeface getFontTypeface(){
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_FMAIN'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();
		int ft = Integer.parseInt(setting.getValue());
		switch (ft) {
			case 1:
				return Typeface.createFromAsset(context.getAssets(), "font/yekan.ttf");
			case 2:
				return Typeface.createFromAsset(context.getAssets(), "font/koodak.ttf");
			case 3:
				return Typeface.createFromAsset(context.getAssets(), "font/trafic.ttf");
			case 4:
				return Typeface.createFromAsset(context.getAssets(), "font/nazanin.ttf");
			case 5:
				return Typeface.createFromAsset(context.getAssets(), "font/IRANSans.ttf");
			default:
				return Typeface.createFromAsset(context.getAssets(), "font/trafic.ttf");

		}
	}

	public String getListFooterBgColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_LISTFBG'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getListFooterTextColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_LISTFTX'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getListHeaderBgColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_LISTHBG'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getListHeaderTextColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_LISTHTX'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getSearchIconCode() {
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_SRCHIC'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getSearchIconColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_SRCHIC'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public boolean isSetComEnabled() {
		String tbnm = "Hami_Set";
		String where = "name = 'BOL_SETCOM'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();
		if (setting.getValue().equals("YES")) {
			return true;
		} else
			return false;
	}

	public boolean isComShown() {
		String tbnm = "Hami_Set";
		String where = "name = 'BOL_SHOWCOM'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();
		if (setting.getValue().equals("YES")) {
			return true;
		} else
			return false;
	}

	public boolean isSplashShown() {
		String tbnm = "Hami_Set";
		String where = "name = 'BOL_SHOWSPL'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();
		if (setting.getValue().equals("YES")) {
			return true;
		} else
			return false;
	}

	public String getLastAndroidLink() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_LASTANDRLINK'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getLastAndroidVersion() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_LASTANDRVER'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	/**
	 * Static, and independent of the stored settings. It returns the object under the top-level
	 * "update" key. Malformed JSON, a missing key or a non-object value raises JSONException,
	 * which is printed and turned into null, so callers must check for null.
	 */
	public static JSONObject parseUpdate(String response) {
		try {
			return new JSONObject(response).getJSONObject("update");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getMnlicText() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_MNLIC'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public int getMnlType() {
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_MNLTYPE'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return Integer.parseInt(setting.getValue());
	}

	public String getMnlTitle() {
		String tbnm = "Hami_Set";
		String where = "name = 'TXT_MNLTI'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	public String getMainBgColor() {
		String tbnm = "Hami_Set";
		String where = "name = 'CLR_MBG'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();

		return setting.getValue();
	}

	// Recursively applies the configured font to every TextView in the hierarchy
	public void applyFontToView(View v) {
		// Each recursive call has its own try. A failure while styling one TextView is swallowed
		// in that call, and its siblings are still visited. Every TextView triggers
		// getFontTypeface, which means one database read and one asset load per text view.
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View ch = vg.getChildAt(i);
					applyFontToView(ch);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(getFontTypeface());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same key and the same number-to-file mapping as getFontTypeface, but returns the
	 * bare file name without the "font/" folder. The two switches must be kept in step when a font
	 * is added.
	 */
	public String getFontFileName() {
		String tbnm = "Hami_Set";
		String where = "name = 'NUM_FMAIN'";

		AppSettingStore store = new AppSettingStore(context);
		store.open();
		setting = store.select(tbnm, where).get(0);
		store.close();
		Log.i("Place", "FontId<>" + setting.getValue());
		int ft = Integer.parseInt(setting.getValue());
		switch (ft) {
			case 1:
				return "yekan.ttf";
			case 2:
				return "koodak.ttf";
			case 3:
				return "trafic.ttf";
			case 4:
				return "nazanin.ttf";
			case 5:
				return "IRANSans.ttf";
			default:
				return "trafic.ttf";

		}

	}

	/**
	 * Stores one "Hami_Set" row, replacing the row of the same name, so later reads see the value.
	 */
	public void setValue(String name, String value) {
		// Writes through DatabaseHelper directly rather than through AppSettingStore, and creates
		// and closes a helper on every call. With CONFLICT_REPLACE, a constraint clash deletes the
		// old row and inserts this one instead of failing.
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		db.insertWithOnConflict("Hami_Set", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}

	/**
	 * Ignores first and returns second unchanged for any input, including null.
	 */
	public String selectSecond(String first, String second) {
		return second;
	}

	public String convertDate(String date) {
		// Each call re-reads NUM_CALTYPE. A non-numeric value throws NumberFormatException, and a
		// missing row throws from the lookup.
		int num = Integer.parseInt(getCalendarType());
		// The values 1, 2 and 3 each pick one of three Post2 formatters, and only 3 also needs the
		// context. Any other number, such as 0, returns an empty string rather than the raw date.
		switch (num) {
			case 1:
				return Post2.formatDate(date);
			case 2:
				return Post2.formatDateAlternate(date);
			case 3:
				return Post2.formatDateLocalized(date, context);
			default:
				return "";
		}
	}

}
