/*
 * Refreshes local app data from the server in one round. start() posts user info to a check URL,
 * then starts requests for menu posts, categories and app settings. It adds the register form and
 * sale settings when the F-register flag is on, and re-sends the stored login for a logged-in
 * user. Each counted request reports to onTaskFinished with a task number: the listener gets
 * onUpdated once posts, categories, settings and form are all done, or onNotUpdated as soon as one
 * reports failure. setListener must be called before start, because the callbacks call the
 * listener without a null check.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.pref.AppPrefs;
import com.mivanix.wp.settings.AppSetting;
import com.mivanix.wp.settings.AppSettingStore;
import com.valreria.register.data.RegisterField;
import com.valreria.register.http.RegisterRequests;
import app.features.flags.FeatureFlags;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUpdater {

    /**
     * Each callback receives the HTTP status code of the request that settled the round, not a
     * mode constant.
     */
    public interface UpdateListener {
        void onUpdated(int mode);

        void onNotUpdated(int mode);

        void onError(int mode);
    }

    UpdateListener listener;
    AdvancedWebView webView;
    /**
     * The round counts as updated only when these four flags are true; once failed is set,
     * onTaskFinished ignores every later report.
     */
    boolean settingsUpdated = false;
    boolean categoriesUpdated = false;
    boolean postsUpdated = false;
    boolean formUpdated = false;
    boolean failed = false;
    Context context;
    AppConfig config;
    AppPrefs prefs;

    public ApiUpdater(Context context) {
        this.context = context;
        config = new AppConfig(context);
        prefs = new AppPrefs();
    }

    /**
     * Re-posts the stored login name and password to the login form URL, with no dialog. A 200
     * answer with error -2 clears the stored login state and credentials and loads the logout URL
     * in this web view. Any other answer or failure is ignored and does not touch the update
     * round.
     */
    private void setupWebView() {

        webView = new AdvancedWebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);

        HttpTask httpTask = new HttpTask(context, RegisterRequests.getLoginFormUrl(), "POST");
        httpTask.setParams(RegisterRequests.loginParams(
                AppPrefs.getString(context, "pref_userlogin", ""),
                AppPrefs.getString(context, "pref_passlogin", "")
        ));
        httpTask.setShowDialog(false);
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object caller, String result, int codeStatus) {
                try {
                    if (codeStatus == 200) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("error") == -2) {
                            // stored login was rejected: clear it and log out
                            AppPrefs.putBoolean(context, "pref_islogin", false);
                            AppPrefs.putString(context, "pref_infologin", "");
                            AppPrefs.putString(context, "pref_userlogin", "");
                            AppPrefs.putString(context, "pref_passlogin", "");
                            webView.loadUrl(ApiRequests.getLogoutUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object caller, Exception e, int codeStatus) {

            }
        };
        httpTask.execute();
    }

    // check version
    private void checkVersion() {
        // Compares the installed version code with the latest Android version from AppConfig. Any
        // exception, such as a non-numeric value, is swallowed and leaves the update round
        // untouched.
        try {
            String netVersion = config.getLastAndroidVersion();
            String currentVersion = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            checkNewVersion(currentVersion, netVersion, context);
        } catch (Exception e) {
        }
    }

    /**
     * Task 3: on 200 the app posts are parsed and written with saveMenuItems, then reported done;
     * another status or a transport error reports failure (4). A body that fails to parse still
     * counts as done, with the empty or partial list saved.
     */
    private void fetchPosts() {
        HttpTask httpTask = new HttpTask(context, ApiRequests.getPostsUrl(), "GET");
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object caller, String result, int codeStatus) {
                if (codeStatus == 200) {
                    List<Post> appPostsList = new ArrayList<Post>();
                    appPostsList = ApiResponseParser.parseAppPosts(context, result);
                    DatabaseHelper db = new DatabaseHelper(context);
                    db.open();
                    db.saveMenuItems(appPostsList);
                    db.close();
                    onTaskFinished(3, codeStatus);
                } else {
                    onTaskFinished(4, codeStatus);
                }
            }

            @Override
            public void onError(Object caller, Exception e, int codeStatus) {
                onTaskFinished(4, codeStatus);
            }
        };

        httpTask.execute();
    }

    /**
     * Task 1: a 200 body must first parse as a JSON object. Otherwise onError goes straight to the
     * listener and nothing is stored or reported to onTaskFinished. A valid body is cached raw in
     * AppPrefs under appSettingKey, and the parsed settings are saved to AppSettingStore before
     * the task is reported done.
     */
    private void fetchAppSettings() {
        HttpTask httpTask = new HttpTask(context, ApiRequests.getSettingUrl(), "GET");
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object caller, String result, int codeStatus) {
                if (codeStatus == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.isNull("app_set") == false) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(codeStatus);
                        return;
                    }

                    AppPrefs.putString(context, AppPrefs.appSettingKey, result);

                    List<AppSetting> settingList = ApiResponseParser.parseAppSettings(context, result);
                    AppSettingStore appSettingStore = new AppSettingStore(context);

                    appSettingStore.open();
                    appSettingStore.saveSettings(settingList);
                    appSettingStore.close();
                    onTaskFinished(1, codeStatus);

                } else {
                    onTaskFinished(4, codeStatus);
                }
            }

            @Override
            public void onError(Object caller, Exception e, int codeStatus) {
                onTaskFinished(4, codeStatus);
            }
        };

        httpTask.execute();
    }

    /**
     * Task 2: same pattern as fetchPosts, with the parsed categories saved through saveCategories.
     */
    private void fetchCategories() {
        HttpTask httpTask = new HttpTask(context, ApiRequests.getCategoriesUrl(), "GET");
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object caller, String result, int codeStatus) {
                if (codeStatus == 200) {
                    List<Category> list = new ArrayList<Category>();
                    list = ApiResponseParser.parseCategories(context, result);

                    DatabaseHelper db = new DatabaseHelper(context);
                    db.open();
                    db.saveCategories(list);
                    db.close();
                    onTaskFinished(2, codeStatus);
                } else {
                    onTaskFinished(4, codeStatus);
                }
            }

            @Override
            public void onError(Object caller, Exception e, int codeStatus) {
                onTaskFinished(4, codeStatus);
            }
        };

        httpTask.execute();
    }

    /**
     * Task 5: the raw body is stored as the register form only if its register_form array parses
     * into RegisterField items. A parse error or a non-200 status stores an empty form instead.
     * Any response still counts as done, so only a transport error fails the round.
     */
    private void fetchRegisterForm() {
        HttpTask httpTask = new HttpTask(context, RegisterRequests.getRegisterFormUrl(), "GET");
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object caller, String result, int codeStatus) {
                if (codeStatus == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jResult = jsonObject.getJSONArray("register_form");
                        List<RegisterField> list = RegisterField.parseList(jResult);
                        prefs.setRegisterFrm(result, context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        prefs.setRegisterFrm("", context);
                    }
                } else {
                    prefs.setRegisterFrm("", context);
                }
                onTaskFinished(5, codeStatus);
            }

            @Override
            public void onError(Object caller, Exception e, int codeStatus) {
                onTaskFinished(4, codeStatus);
                prefs.setRegisterFrm("", context);
            }
        };

        httpTask.execute();
    }

    /**
     * Never reports to onTaskFinished, so the round does not wait for it. success true stores the
     * data object as text; success false shows a server-error toast and keeps the stored value. A
     * parse error, a non-200 status or a transport error stores an empty string.
     */
    private void fetchUserData() {
        HttpTask httpTask = new HttpTask(context, RegisterRequests.getSaleSettingUrl(), "GET");
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object caller, String result, int codeStatus) {
                if (codeStatus == 200) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        if (jObject.getBoolean("success")) {
                            JSONObject jResult = jObject.getJSONObject("data");
                            prefs.setSaleSetting(jResult.toString(), context);
                        } else {
                            //server error
                            Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //server error
                        Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        prefs.setSaleSetting("", context);
                    }
                } else {
                    prefs.setSaleSetting("", context);
                }
            }

            @Override
            public void onError(Object caller, Exception e, int codeStatus) {
                prefs.setSaleSetting("", context);
            }
        };

        httpTask.execute();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The check request marks no task done. A 200 answer schedules checkVersion ten seconds later
     * on a Handler, and an error fails the round only when no network is available. The data
     * requests below start right away without waiting for it.
     */
    public void start() {
        HttpTask httpTask = new HttpTask(context, ApiRequests.getCheckUrl(), "POST");
        ArrayList<NameValuePair> params = ApiRequests.getUserInfoParams(context);
        httpTask.setParams(params);
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object caller, String result, int codeStatus) {
                if (codeStatus == 200) {
                    try {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                checkVersion();
                            }
                        }, 10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object caller, Exception e, int codeStatus) {
                if (!NetworkUtils.isNetworkAvailable(context))
                    onTaskFinished(4, codeStatus);
            }
        };
        httpTask.execute();

        fetchPosts();
        fetchCategories();
        fetchAppSettings();

        // Login state falls back to AppPrefs.DEBUG_MODE when it was never stored.
        boolean is_loged = AppPrefs.getBoolean(context, "pref_islogin", AppPrefs.DEBUG_MODE);
        if (is_loged) {
            setupWebView();
        }

        // With F-register off, the form task is marked done up front and an empty form is stored,
        // so the round can finish on posts, categories and settings alone.
        if (FeatureFlags.isEnabled("F-register")) {
            fetchRegisterForm();
            fetchUserData();
        } else {
            formUpdated = true;
            prefs.setRegisterFrm("", context);
        }
    }

    /**
     * Tasks 1, 2, 3 and 5 set their flag and 4 sets failed; any other number changes nothing. For
     * example, posts (3), categories (2) and form (5) arrive, then settings (1) sets the last flag
     * and onUpdated fires with that request's status. Had categories reported 4 instead,
     * onNotUpdated would fire at once and later reports would return at the first line.
     */
    private void onTaskFinished(int taskType, int codeStatus) {
        if (failed) return;
        switch (taskType) {
            case 1:
                settingsUpdated = true;
                break;
            case 2:
                categoriesUpdated = true;
                break;
            case 3:
                postsUpdated = true;
                break;
            case 4:
                failed = true;
                break;
            case 5:
                formUpdated = true;
                break;
        }

        if (settingsUpdated && categoriesUpdated && postsUpdated && formUpdated) {
            Log.i("Hami", "Updated d");
            listener.onUpdated(codeStatus);
        } else {
            if (failed) {
                Log.i("Hami", "No Updated");
                listener.onNotUpdated(codeStatus);
            }
        }
    }

    /**
     * Both versions are integer strings compared as numbers. For example, current 12 and server 15
     * shows the update notification with the link from AppConfig, while an equal or lower server
     * version only logs. A non-numeric string throws NumberFormatException.
     */
    public void checkNewVersion(String currentVersion, String netVersion, Context context) {
        int netVersionint = Integer.parseInt(netVersion);
        int currentVersionint = Integer.parseInt(currentVersion);
        if (netVersionint > currentVersionint) {
            Log.i("Place", "New version exist!!");
            UpdateNotifier.showUpdateNotification(context, config.getLastAndroidLink());
        } else {
            Log.i("Place", "New version no exist!!");
        }

    }
}
