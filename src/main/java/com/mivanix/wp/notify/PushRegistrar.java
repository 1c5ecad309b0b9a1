/*
 * Sets up OneSignal with this app's receive and open listeners and registers the device with the
 * app's own API. registerDevice fetches an instance ID token on a new thread, stores it in the
 * token field, then posts a step to the activity's UI thread. That step reads the field, gathers
 * app id, language, version, model and OS release, and sends them to the register URL with
 * AsyncRequest. The token field is shared by the two threads, and the UI step is posted only after
 * getToken returns, so it reads the new value.
 */
package com.mivanix.wp.notify;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.http.AsyncRequest;
import com.mivanix.wp.api.http.LoadingDialog;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class PushRegistrar {
    Context context;
    String token;

    public PushRegistrar(Context context) {
        this.context = context;
    }

    /**
     * Notifications that arrive while the app is in the foreground are still shown as system
     * notifications. Arrival goes to NotificationReceivedListener and a tap to
     * NotificationOpenedListener, both built on this context.
     */
    public void initOneSignal(){
        OneSignal.startInit(context)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpenedListener(context))
                .setNotificationReceivedHandler(new NotificationReceivedListener(context))
                .init();
    }
    /**
     * The activity is used only to get back onto its UI thread once the token is ready.
     */
    public void registerDevice(final Activity act){
        // Invoke the registration process on a background thread.
        // Request a token from the Google servers,
        // and register it against our backend
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    // If this call throws, the UI step is never posted, so no registration request
                    // is sent; the catch below logs the failure.
                    token = instanceID.getToken("YOUR_SENDER_ID",   "GCM");


                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The app id is read from the manifest meta-data under the package
                            // name plus ".app_id"; it is null if that entry or the meta-data
                            // bundle is absent.
                            String appID =(String) getMetaData(context.getPackageName()+".app_id");
                            String oneSignalToken = token;
                            // The default locale's language code, for example "en".
                            String language = Locale.getDefault().getLanguage();
                            String version = "";
                            try {
                                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                // If the package lookup fails, version stays "".
                                version = pInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Platform, nick, metadata and term ids are sent as fixed values.
                            String platform = "1";
                            String model = Build.MODEL;
                            String os = Build.VERSION.RELEASE;
                            String nick = "0";
                            String metaData = "";
                            String TermIDs = "";
                            ArrayList<NameValuePair> params = ApiRequests.getDeviceParams(appID, oneSignalToken, platform, language, version, model, os, nick, metaData, TermIDs);
                            AsyncRequest request = new AsyncRequest(context, ApiRequests.getRegisterOneSignalUrl(), params, false);
                            // The registration result is ignored; a failed request is only logged.
                            request.callback = new AsyncRequest.ResponseCallback() {
                                @Override
                                public void onResultDialog(String result, int mode, LoadingDialog loadingDialog) {

                                }

                                @Override
                                public void onErrorDialog(Exception e, int mode, LoadingDialog loadingDialog) {

                                }

                                @Override
                                public void onResult(String result, int mode) {

                                }

                                @Override
                                public void onError(Exception e, int mode) {
                                    Log.d("OneSignal-Register", "Failed to register the device", e);

                                }
                            };
                            request.execute();
                        }
                    });
                } catch (Exception e) {
                    Log.d("OneSignal-Register", "Failed to complete token refresh", e);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns the raw value stored under key in the application's manifest meta-data. It returns
     * null when there is no meta-data bundle, no such key, or the package lookup fails.
     */
    private Object getMetaData(String key){
        Object val = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                val = bundle.get(key);
            }
        }catch (PackageManager.NameNotFoundException nameNotFoundException){
            nameNotFoundException.printStackTrace();
        }
        return val;
    }

}
