/*
 * Runs Google Sign-In for one Activity. startSignIn() launches the sign-in Intent with the
 * caller's requestCode, and handleResult() takes the Intent returned for that request and reports
 * either a GoogleSignInAccount or a TLoginException. The client is built on first use with the web
 * client id from resources, so the returned account can carry an ID token. release() sets
 * cancelled and drops both consumers, after which handleResult() returns at once. Failures use
 * codes 100 to 106, each for a distinct failure point.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.debug.log.Logger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.minovex.App;
import com.tapgames.coloringtap.R;

public class GoogleLoginLogic {

    private final Activity activity;
    private com.google.android.gms.auth.api.signin.GoogleSignInClient googleClient;

    private boolean cancelled;
    /**
     * Caller-chosen code passed to startActivityForResult. The Activity must route results with
     * the same code to handleResult().
     */
    private final int requestCode;
    private Consumer<GoogleSignInAccount> successCallback;
    private Consumer<TLoginException> failureCallback;

    public GoogleLoginLogic(Activity activity, int requestCode, Consumer<GoogleSignInAccount> successCallback, Consumer<TLoginException> failureCallback) {
        this.activity = activity;
        cancelled = false;
        this.requestCode = requestCode;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    public void startSignIn() {
        ensureClient();

        Intent signInIntent = googleClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
    }

    public void release() {
        cancelled = true;
        successCallback = null;
        failureCallback = null;
    }

    public void handleResult(Intent data) {
        if (cancelled) {
            return;
        }
        // A null result Intent gives code 100 before the SDK is asked to parse anything.
        if (data == null) {
            TLoginException googleException = new TLoginException();
            googleException.code = 100;
            googleException.msg = "sdk err";
            failureCallback.accept(googleException);
            return;
        }

        Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);

        GoogleSignInAccount account = null;
        try {
            // Throws ApiException when sign-in failed; its status code selects the error code
            // below.
            account = task.getResult(ApiException.class);

        } catch (ApiException e) {
            e.printStackTrace();
            TLoginException googleException = new TLoginException(e);
            int statusCode = e.getStatusCode();

            // Status 12501 becomes 103, which LoginActivity.onGoogleError logs as a cancel. 12502
            // becomes 104 and 12500 becomes 105, each with the bare message. Any other status
            // gives 106 with the status prefixed, e.g. status 7 with message m gives "7:m".
            if (statusCode == 12501) {
                googleException.code = 103;
                googleException.msg = "" + e.getMessage();
            } else if (statusCode == 12502) {
                googleException.code = 104;
                googleException.msg = "" + e.getMessage();
            } else if (statusCode == 12500) {
                googleException.code = 105;
                googleException.msg = "" + e.getMessage();
            } else {
                googleException.code = 106;
                googleException.msg = e.getStatusCode() + ":" + e.getMessage();
            }
            failureCallback.accept(googleException);
            return;
        }
        // The SDK parsed the Intent but returned no account: code 101.
        if (account == null) {
            Logger.error("GoogleLoginLogic", "err google account");
            TLoginException googleException = new TLoginException();
            googleException.code = 101;
            googleException.msg = "null account from sdk";
            failureCallback.accept(googleException);
            return;
        }
        // An account whose getIdToken() is null or empty fails with code 102 rather than being passed on.
        if (TextUtils.isEmpty(account.getIdToken())) {
            Logger.error("GoogleLoginLogic", "account getIdToken null");
            TLoginException googleException = new TLoginException();
            googleException.code = 102;
            googleException.msg = "null token";
            failureCallback.accept(googleException);
            return;
        }

        successCallback.accept(account);
    }

    /**
     * Builds the client once. DEFAULT_SIGN_IN plus requestIdToken and requestEmail asks for the ID
     * token that handleResult() checks and for the user's email.
     */
    private void ensureClient() {
        if (googleClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            // Build the sign-in client with the options specified by gso.
            googleClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, gso);
        }
    }

    /**
     * Builds a fresh client with the same options from the App instance, so sign-out works without
     * an Activity or a GoogleLoginLogic. The returned sign-out Task is not awaited.
     */
    public static void signOutGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(App.getInstance().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(App.getInstance(), gso).signOut();
    }
}
