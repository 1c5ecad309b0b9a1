/*
 * Signs a Google account in to the app's server by sending the account's ID token to the Google
 * sign-in URL with AsyncRequest. The constructor can show a loading dialog right away, and login
 * reports the outcome to a LoginCallback together with that dialog, so the callback can dismiss
 * it. A server response goes to onLoginResultWithAccount with the account, and a failure goes to
 * onLoginResult with the offline_mode message.
 */
package com.valreria.register.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mivanix.wp.R;
import com.mivanix.wp.api.http.AsyncRequest;
import com.mivanix.wp.api.http.LoadingDialog;
import com.valreria.register.http.RegisterRequests;

public  class GoogleSignInHandler {
    Context context;

    GoogleSignInAccount account;
    public LoginCallback callback;

    LoadingDialog progressDialog;

    /**
     * When showLoading is true, the context is cast to Activity for the dialog, so it must be an
     * Activity. When it is false, progressDialog stays null and the callbacks receive null.
     */
    public GoogleSignInHandler(Context context, GoogleSignInAccount account, Boolean showLoading, LoginCallback callback) {
        this.context = context;
        this.account = account;
        this.callback = callback;

        if (showLoading) {
            progressDialog = new LoadingDialog(((Activity) context));
            progressDialog.setMessage("چند لحظه صبر کنید...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void login(){
        // The last argument is false in this request, and the progress dialog is managed by this
        // handler instead.
        AsyncRequest ar = new AsyncRequest(context, RegisterRequests.getGoogleSignInUrl(context), RegisterRequests.googleSignInParams(account.getIdToken()), false);
        AsyncRequest.ResponseCallback responseCallback = new AsyncRequest.ResponseCallback() {
            @Override
            public void onResultDialog(String output, int requestCode, LoadingDialog dialog) {

            }

            @Override
            public void onErrorDialog(Exception error, int requestCode, LoadingDialog dialog) {

            }

            @Override
            public void onResult(String output, int requestCode) {
                callback.onLoginResultWithAccount(output, progressDialog, account);
            }

            @Override
            public void onError(Exception error, int requestCode) {
                callback.onLoginResult(context.getResources().getString(R.string.offline_mode), progressDialog);
            }
        };
        // The callback is assigned before execute so that no result is missed.
        ar.callback = responseCallback;
        ar.execute();
    }

    public void retryLogin() {
        // Sends a new request with the same account token and passes the same progressDialog to
        // the callbacks, without showing it again.
        login();
    }

    /**
     * The implementer receives the dialog and is responsible for dismissing it.
     */
    public interface LoginCallback {
        void onLoginResult(String response, LoadingDialog progressDialog);
        void onLoginResultWithAccount(String response, LoadingDialog progressDialog, GoogleSignInAccount account);
    }
}
