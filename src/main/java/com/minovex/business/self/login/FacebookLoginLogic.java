/*
 * Wraps the Facebook SDK login for one Activity and turns its outcome into either an AccessToken
 * for successCallback or a TLoginException for failureCallback. login() sets up the SDK app id, a
 * CallbackManager and the shared LoginManager on first use, then starts a read-permission login
 * for profile and email. The Activity must forward its results to onActivityResult so the
 * CallbackManager can dispatch them to the registered callback. release() sets cancelled and drops
 * both consumers, after which every callback path and onActivityResult return without acting.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;

import androidx.core.util.Consumer;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.tapgames.coloringtap.R;

import java.util.LinkedList;
import java.util.List;

public class FacebookLoginLogic {

    private final Activity activity;

    private com.facebook.login.LoginManager loginManager;

    /**
     * Set by release(). Each callback checks it first because both consumers are null once it is
     * true.
     */
    private boolean cancelled;
    private com.facebook.CallbackManager callbackManager;
    private Consumer<AccessToken> successCallback;
    private Consumer<TLoginException> failureCallback;

    public FacebookLoginLogic(Activity activity, Consumer<AccessToken> successCallback, Consumer<TLoginException> failureCallback) {
        this.activity = activity;
        cancelled = false;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;

    }

    public void login() {
        ensureInitialized();
        List<String> permissionNeeds = new LinkedList<>();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        loginManager.logInWithReadPermissions(activity, permissionNeeds);
    }

    /**
     * Returns true only when the CallbackManager consumed the result. It returns false before the
     * first login() and after release().
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)  {
        if (cancelled) {
            return false;
        }
            if (callbackManager != null) {
                return callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                return false;
            }
    }

    public void release() {
        cancelled = true;
        if (loginManager != null && callbackManager != null) {
            loginManager.unregisterCallback(callbackManager);
        }
        successCallback = null;
        failureCallback = null;
    }

    public static void logOut() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /**
     * Setup runs only once per instance, keyed on callbackManager being null, so repeated login()
     * calls reuse the same registered callback.
     */
    private void ensureInitialized() {
        if (callbackManager == null) {
            String ai = activity.getString(R.string.facebook_app_id);
            FacebookSdk.setApplicationId(ai);
            callbackManager = com.facebook.CallbackManager.Factory.create();
            loginManager = com.facebook.login.LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {

                @Override
                public void onSuccess(com.facebook.login.LoginResult result) {
                    if (cancelled) {
                        return;
                    }
                    AccessToken token = null;
                    if (result != null) {
                        token = result.getAccessToken();
                        if (token != null) {
                            successCallback.accept(token);
                            return;
                        }
                    }
                    // A success with no result or no token still counts as a failure: code 200,
                    // with a message naming which part was missing.
                    TLoginException e = new TLoginException();
                    e.code = 200;
                    if (result == null) {
                        e.msg = "null result";
                    } else {
                        e.msg = "null token";
                    }
                    failureCallback.accept(e);
                }

                @Override
                public void onCancel() {
                    if (cancelled) {
                        return;
                    }
                    // Code 201 marks a user cancel. LoginActivity.onFacebookError logs it as a
                    // cancel instead of showing the failure toast.
                    TLoginException e = new TLoginException();
                    e.code = 201;
                    e.msg = "canceled";
                    failureCallback.accept(e);
                }

                @Override
                public void onError(FacebookException exception) {
                    if (cancelled) {
                        return;
                    }
                    exception.printStackTrace();
                    TLoginException e = new TLoginException();
                    // Code 202 carries the SDK exception's toString() as its message.
                    e.code = 202;
                    e.msg = exception.toString();
                    failureCallback.accept(e);
                }
            });
        }
    }

}
