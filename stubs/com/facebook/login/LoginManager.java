// Stand-in for Facebook Login (com.facebook.android:facebook-login, not on the class path): logs in a LOCAL account.
// The device keeps one local user id (prefs "stub_facebook_login"), so logging in again gives the same user.
// logInWithReadPermissions starts, for result under the Facebook login request code, an Intent addressed to the
// calling activity itself that carries the account. The activity hands the result to the real facebook-core
// CallbackManager, which calls the callback registered here: RESULT_OK with that Intent as data gives a real
// AccessToken (e.g. Robolectric's ShadowActivity.receiveResult(intent, RESULT_OK, intent)), RESULT_CANCELED a cancel,
// anything else an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class LoginManager {

    static final String ACTION_LOGIN = "com.facebook.LOGIN";
    static final String EXTRA_USER_ID = "stub.facebookLogin.userId";
    static final String EXTRA_TOKEN = "stub.facebookLogin.token";
    static final String EXTRA_PERMISSIONS = "stub.facebookLogin.permissions";

    private static final String PREFS = "stub_facebook_login";
    private static final String KEY_USER_ID = "user_id";
    private static final String APPLICATION_ID = "local";
    /**
     * Tokens of the stand-in last 60 days, like a long-lived Facebook token.
     */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static volatile LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * The SDK's login request code: its default callback offset 0xface plus the Login offset 0
     * (RequestCodeOffset.toRequestCode() would need an initialized FacebookSdk).
     */
    private static int loginRequestCode() {
        return 0xface;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = localUserId(activity);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setClassName(activity.getPackageName(), activity.getClass().getName());
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TOKEN, "local-fb." + userId);
        ArrayList<String> granted = new ArrayList<>();
        if (permissions != null) {
            granted.addAll(permissions);
        }
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        activity.startActivityForResult(intent, loginRequestCode());
    }

    /**
     * Only the facebook-core CallbackManager (CallbackManagerImpl) can carry the callback; any other
     * manager is refused like the SDK does.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(loginRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).unregisterCallback(loginRequestCode());
        }
    }

    /**
     * Nothing is held on the stand-in's side; the local user id stays for the next login.
     */
    public void logOut() {
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_USER_ID) == null) {
            callback.onError(new FacebookException("Unexpected login result " + resultCode));
            return true;
        }
        List<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (granted == null) {
            granted = Collections.emptyList();
        }
        long now = System.currentTimeMillis();
        AccessToken token;
        try {
            token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), APPLICATION_ID,
                    data.getStringExtra(EXTRA_USER_ID), granted, null, null,
                    AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(now + TOKEN_LIFETIME_MS),
                    new Date(now), new Date(now + TOKEN_LIFETIME_MS));
        } catch (RuntimeException e) {
            callback.onError(new FacebookException("bad login result", e));
            return true;
        }
        callback.onSuccess(new LoginResult(token, new HashSet<>(granted)));
        return true;
    }

    private static String localUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            id = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
            prefs.edit().putString(KEY_USER_ID, id).apply();
        }
        return id;
    }
}
