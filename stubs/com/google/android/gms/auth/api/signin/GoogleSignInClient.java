// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not on the class path): signs in a LOCAL
// account. The device keeps one local account id (prefs "stub_google_sign_in"), so signing in again gives the same
// account. getSignInIntent() returns an Intent addressed to the calling activity itself that carries the account;
// the same Intent given back as the result data (e.g. Robolectric's ShadowActivity.receiveResult(intent, RESULT_OK,
// intent)) is resolved by GoogleSignIn.getSignedInAccountFromIntent into that account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ID = "stub.googleSignIn.id";
    static final String EXTRA_ID_TOKEN = "stub.googleSignIn.idToken";
    static final String EXTRA_EMAIL = "stub.googleSignIn.email";
    static final String EXTRA_NAME = "stub.googleSignIn.name";

    private static final String PREFS = "stub_google_sign_in";
    private static final String KEY_ACCOUNT_ID = "account_id";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN;
    }

    public Intent getSignInIntent() {
        String id = localAccountId();
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setClassName(context.getPackageName(), context.getClass().getName());
        intent.putExtra(EXTRA_ID, id);
        if (options.getServerClientId() != null) {
            intent.putExtra(EXTRA_ID_TOKEN, "local-google." + id + "." + options.getServerClientId());
        }
        if (options.isEmailRequested()) {
            intent.putExtra(EXTRA_EMAIL, id + "@local.account");
        }
        intent.putExtra(EXTRA_NAME, "Local Google user");
        return intent;
    }

    /**
     * Nothing is held on the stand-in's side; the local account id stays for the next sign-in.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    private String localAccountId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ACCOUNT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 21);
            prefs.edit().putString(KEY_ACCOUNT_ID, id).apply();
        }
        return id;
    }
}
