/*
 * Drives third-party sign-in for subclasses. A Google or Facebook sign-in yields a credential, the
 * credential signs in to Firebase, and the Firebase user then goes to FirebaseLoginManager for
 * server login and sync. Each helper is created lazily on first use and kept in a field.
 * Subclasses observe every stage through the abstract hooks, and the server-stage hooks are posted
 * to the UI thread. onActivityResult routes sign-in results to the helpers, and onDestroy releases
 * the helpers and cancels the server chain.
 */
package com.minovex.business.self.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.debug.log.Logger;
import com.minovex.common.base.BaseActivity;
import com.minovex.restful.bean.LoginResponse;
import com.minovex.restful.bean.sync.PaintSummary;

/**
 * 包含了全流程第三方登录的 activity，
 * 子类只需要监听结果即可
 */
public abstract class ThirdLoginActivity extends BaseActivity {

    private FacebookLoginLogic facebookLoginLogic;
    private GoogleLoginLogic googleLoginLogic;
    private FirebaseLoginLogic firebaseLoginLogic;
    /**
     * Created on the first server login and reused, so a repeated login on the same activity
     * aborts the earlier server request.
     */
    private FirebaseLoginManager firebaseLoginManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code of the Google sign-in intent
        if (requestCode == 17) {
            if (googleLoginLogic != null) {
                googleLoginLogic.handleResult(data);
            }
        } else if (facebookLoginLogic != null) {
            facebookLoginLogic.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHelpers();
    }

    /**
     * Clearing the fields makes the next start create fresh helpers. This matters because a
     * cancelled FirebaseLoginManager stays inert and cannot be reused.
     */
    protected void releaseHelpers() {
        if (googleLoginLogic != null) {
            googleLoginLogic.release();
            googleLoginLogic = null;
        }
        if (facebookLoginLogic != null) {
            facebookLoginLogic.release();
            facebookLoginLogic = null;
        }
        if (firebaseLoginLogic != null) {
            firebaseLoginLogic.release();
            firebaseLoginLogic = null;
        }
        if (firebaseLoginManager != null) {
            firebaseLoginManager.cancel();
            firebaseLoginManager = null;
        }

    }

    protected void startGoogleLogin() {
        ensureGoogleHelper();
        googleLoginLogic.startSignIn();
    }

    protected void startFacebookLogin() {
        ensureFacebookHelper();
        facebookLoginLogic.login();
    }

    private void signInWithCredential(AuthCredential credential) {
        ensureCredentialHelper();
        firebaseLoginLogic.signIn(credential);
    }

    private void loginWithServer(FirebaseUser user) {
        ensureLoginHelper();
        firebaseLoginManager.login(user);
    }

    private void ensureLoginHelper() {
        if (firebaseLoginManager == null) {
            firebaseLoginManager =
                    new FirebaseLoginManager(this::onServerResult, this::onSyncResult,
                            this::onServerError);
        }
    }

    /**
     * The manager reports from callback threads, so each hook is posted to the main thread before
     * the subclass sees it.
     */
    private void onServerResult(FirebaseLoginManager.ServerLoginData loginData) {
        runOnUiThread(() -> {
            onServerLogin(loginData.user, loginData.response);
        });
    }

    private void onSyncResult(FirebaseLoginManager.LoginResult loginResult) {
        runOnUiThread(() -> {
            onServerSync(loginResult.loginInfo.user, loginResult.loginInfo.response,
                    loginResult.syncData);
        });
    }

    private void onServerError(TLoginException e) {
        runOnUiThread(() -> {
            onLoginError(e);
        });
    }

    private void ensureCredentialHelper() {
        if (firebaseLoginLogic == null) {
            firebaseLoginLogic = new FirebaseLoginLogic(this,
                    firebaseUser -> {
                        // The subclass learns of the Firebase user before the server login starts.
                        onFirebaseUser(firebaseUser);
                        loginWithServer(firebaseUser);
                    },
                    this::onFirebaseError);
        }
    }

    private void ensureGoogleHelper() {
        if (googleLoginLogic == null) {
            // The request code 17 must match the value checked in onActivityResult, or Google
            // results would go to the Facebook helper.
            googleLoginLogic = new GoogleLoginLogic(this, 17,
                    googleSignInAccount -> {
                        onGoogleSignIn(googleSignInAccount);
                        Logger.info("ThirdLoginActivity", "google", googleSignInAccount.getId());
                        AuthCredential credential =
                                GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null);
                        signInWithCredential(credential);
                    }, this::onGoogleError);
        }
    }

    private void ensureFacebookHelper() {
        if (facebookLoginLogic == null) {
            facebookLoginLogic = new FacebookLoginLogic(this, accessToken -> {
                onFacebookToken(accessToken);
                AuthCredential credential =
                        FacebookAuthProvider.getCredential(accessToken.getToken());
                signInWithCredential(credential);
            }, this::onFacebookError);
        }

    }

    protected abstract void onFacebookToken(AccessToken accessToken);

    protected abstract void onFacebookError(TLoginException e);

    protected abstract void onGoogleSignIn(GoogleSignInAccount account);

    protected abstract void onGoogleError(TLoginException e);

    protected abstract void onFirebaseUser(FirebaseUser user);

    protected abstract void onFirebaseError(TLoginException e);

    /**
     * May be followed by onServerSync or by onLoginError for the same login, since sync runs
     * afterwards.
     */
    protected abstract void onServerLogin(FirebaseUser user,
                                          LoginResponse response);

    /**
     * data is null when the server reported nothing to sync.
     */
    protected abstract void onServerSync(FirebaseUser user,
                                         LoginResponse response,
                                         PaintSummary data);

    protected abstract void onLoginError(TLoginException e);

}
