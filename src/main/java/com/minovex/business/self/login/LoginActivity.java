/*
 * Login screen that offers Google and Facebook sign-in and responds to the ThirdLoginActivity
 * hooks reporting each stage: provider token, Firebase user, server login, server sync, and their
 * errors. A ProgressDialog is shown when a login starts and dismissed on each end path. After
 * server sync the screen compares the signed-in uid with the stored user and resets local bonus
 * and achievement state when they differ. It then either finishes directly or fetches the cloud
 * user data and merges it through FetchUserDataTask and MergeUserDataTask before finishing.
 * Finishing sets result 16 after a full sync or merge and 17 otherwise.
 */
package com.minovex.business.self.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseUser;
import com.minovex.account.data.FetchUserDataTask;
import com.minovex.account.data.PbnUserData;
import com.minovex.account.sync.BonusSyncManager;
import com.minovex.data.sync.model.ErrorEvent;
import com.minovex.account.sync.remote.user.merge.MergeUserDataTask;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.ToastUtils;
import com.debug.log.Logger;
import com.minovex.restful.bean.LoginResponse;
import com.minovex.restful.bean.sync.PaintSummary;
import com.tapgames.coloringtap.R;

public class LoginActivity extends ThirdLoginActivity {

    private ProgressDialog progressDialog;
    /**
     * Holds "google" or "facebook", set by the token hooks and used as the analytics label in
     * later success and failure logs. It stays null if those hooks have not run.
     */
    private String loginProvider;
    /**
     * Both tasks are held so onDestroy() can cancel them. A cancelled AsyncTask skips
     * onPostExecute, so no result reaches a finished Activity.
     */
    private MergeUserDataTask mergeTask;
    private FetchUserDataTask userDataTask;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressDialog = new ProgressDialog(this);
        // The Google button goes through startGoogleLogin() and the Facebook button through
        // startFacebookLogin().
        // Both show the progress dialog before the base flow starts.
        findViewById(R.id.fClose).setOnClickListener(this::onCloseClick);
        findViewById(R.id.cvGoogle).setOnClickListener(this::onGoogleClick);
        findViewById(R.id.cvFb).setOnClickListener(this::listenUiVisibility);

        PbnAnalyze.LogInScreen.logShow();
    }

    private void onCloseClick(View view) {
        this.finish();
    }

    private void onGoogleClick(View view) {
        startGoogleLogin();
    }

    private void listenUiVisibility(View view) {
        startFacebookLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (userDataTask != null) {
            userDataTask.cancel(true);
        }

        if (mergeTask != null) {
            mergeTask.cancel(true);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared success end. Only a true flag broadcasts that data sync is done; the result code is
     * 16 for true and 17 for false, and then the screen closes.
     */
    private void handleLoginSuccess(boolean pbnSuccess) {
        Logger.info("LoginActivity", "onPbnLoginFinalSuccess");
        progressDialog.dismiss();

        if (pbnSuccess) {
            ColorUserManager.broadcastDataSyncDone();
        }
        setResult(pbnSuccess ? 16 : 17);
        finish();
    }

    /**
     * Failure end after a merge error: it hides the dialog, shows the failure toast, stops bonus
     * sync and logs out through FirebaseLoginManager.
     */
    private void ensureFacebookHelper() {
        Logger.warn("LoginActivity", "handleLoginFinalFailed");
        progressDialog.dismiss();
        ToastUtils.showToast(R.string.pbn_cloud_msg_pbn_login_fail);
        BonusSyncManager.getInstance().cancelSync();
        FirebaseLoginManager.logout();
    }

    /**
     * Stops bonus sync and any earlier merge before starting a new one, so only the latest merge
     * reports back.
     */
    private void mergePbnUserData(PbnUserData userData) {
        Logger.info("LoginActivity", "handlePbnUserDataMerged");
        BonusSyncManager.getInstance().cancelSync();
        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
        mergeTask = new MergeUserDataTask(userData) {

            @Override
            protected void onPostExecute(Integer result) {
                onMergeResult(result);
            }

            protected void onMergeResult(Integer result) {
                // A result of 0 means the merge succeeded. Any other value is logged as ErrorEvent
                // 300 with the message "ERR_" plus the value (e.g. 4 gives "ERR_4"), and the login
                // ends as a failure.
                if (result == 0) {
                    PbnAnalyze.DataSync.logLoginUp();
                    handleLoginSuccess(true);
                } else {
                    ErrorEvent event = new ErrorEvent(300);
                    event.message = "ERR_" + result;
                    PbnAnalyze.DataSync.logUploadFail(event);
                    ensureFacebookHelper();
                }
            }

        };
        mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces any running fetch. onPostExecute runs on the main thread and hands the loaded data
     * straight to mergePbnUserData().
     */
    private void fetchUserData(PaintSummary paintSummary) {
        if (userDataTask != null) {
            userDataTask.cancel(true);
        }

        userDataTask = new FetchUserDataTask(paintSummary) {
            @Override
            protected void onPostExecute(PbnUserData pbnUserData) {
                onUserDataLoaded(pbnUserData);
            }

            protected void onUserDataLoaded(final PbnUserData userData) {
                mergePbnUserData(userData);
            }

        };
        userDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onServerSync(FirebaseUser authResult, LoginResponse syncResponse, PaintSummary paintSummary) {
        Logger.info("LoginActivity", "onPbnLoginSuccess " + authResult.getUid());
        PbnAnalyze.DataSync.logLoginDown();
        progressDialog.setMessage(getString(R.string.pbn_cloud_msg_user_data_sync));
        // Once data sync starts, the user can no longer dismiss the dialog.
        progressDialog.setCancelable(false);

        String originalUserId = ColorUserManager.getUserId();
        // A missing stored id counts as a change. A stored id of null or "a" with uid "b" resets
        // bonus data; a stored "b" with uid "b" keeps it.
        boolean userChanged = originalUserId == null || !authResult.getUid().equals(originalUserId);
        if (!userChanged) {
            Logger.info("LoginActivity", "user not changed");
        } else {
            Logger.info("LoginActivity", "user changed");
            ColorUserManager.updateUser(syncResponse.getData().getLastSync(), syncResponse.getData().getUserInfo());
            BonusSyncManager.getInstance().cancelSync();
            BonusSyncManager.getInstance().clearData();
            BonusSyncManager.getInstance().resetBonus();
        }

        // A positive last sync time means the server already holds data for this user.
        // Achievements are reset for a changed user and marked new when there is no paint summary;
        // then bonus sync starts and the paint summary, if any, is fetched and merged.
        if (syncResponse.getData().getLastSync() > 0) {
            if (userChanged) {
                AchieveManager.getInstance().reset();
                if (paintSummary == null) {
                    AchieveManager.getInstance().setNewUser(true);
                }
            }
            BonusSyncManager.getInstance().startSync();

            if (paintSummary != null) {
                // check user data then
                fetchUserData(paintSummary);
            } else {
                // With no paint data to merge, the screen finishes with result 17 and no
                // broadcast.
                handleLoginSuccess(false);
            }
        } else {
            // With a last sync of zero or less, the bonus is reset and checked. The screen then
            // finishes as a full success whatever the check reports, unless the Activity was
            // destroyed meanwhile.
            BonusSyncManager.getInstance().resetBonus();
            BonusSyncManager.getInstance().checkBonus((success) -> {
                if (!isDestroyed()) {
                    // handleLoginSuccess touches the dialog and finishes the Activity, so it is
                    // posted to the UI thread.
                    runOnUiThread(() -> handleLoginSuccess(true));
                }
            });
        }
    }

    @Override
    protected void onServerLogin(FirebaseUser authResult, LoginResponse syncResponse) {
        PbnAnalyze.LogIn.logSuccess(loginProvider);
    }

    @Override
    protected void onLoginError(TLoginException e) {
        Logger.warn("LoginActivity", "onPbnLoginFail");
        e.printStackTrace();
        progressDialog.dismiss();
        ToastUtils.showToast(R.string.pbn_cloud_msg_pbn_login_fail);
        // Only codes below 500 go to the failure analytics, e.g. 300 is logged. Codes of 500 and
        // above only show the toast.
        if (e.code < 500) {
            PbnAnalyze.LogIn.logFailed(loginProvider);
            PbnAnalyze.LogIn.logLoginError(e);
        }
    }

    @Override
    protected void onFirebaseUser(FirebaseUser authResult) {
        Logger.info("LoginActivity", "onAuthSuccess " + authResult.getUid());
    }

    @Override
    protected void onFacebookToken(AccessToken token) {
        Logger.info("LoginActivity", "onFacebookLoginSuccess " + token.getUserId());
        loginProvider = "facebook";
    }

    @Override
    protected void onGoogleSignIn(GoogleSignInAccount acc) {
        Logger.info("LoginActivity", "onGoogleLoginSuccess " + acc.getId());
        loginProvider = "google";
    }

    @Override
    protected void onFacebookError(TLoginException facebookException) {
        Logger.warn("LoginActivity", "onFacebookLoginFail");
        facebookException.printStackTrace();
        progressDialog.dismiss();
        // 201 is the Facebook cancel code and is logged as a cancel without a toast; every other
        // code shows the toast. The error details are logged in both cases.
        if (facebookException.code == 201) {
            PbnAnalyze.LogIn.logCancel("facebook");
        } else {
            ToastUtils.showToast(R.string.pbn_cloud_msg_pbn_login_fail);
            PbnAnalyze.LogIn.logFailed("facebook");
        }
        PbnAnalyze.LogIn.logLoginError(facebookException);
    }

    @Override
    protected void onGoogleError(TLoginException googleException) {
        Logger.warn("LoginActivity", "onGoogleLoginFail");
        googleException.printStackTrace();
        progressDialog.dismiss();
        // 103 is the Google cancel code from GoogleLoginLogic and gets the same treatment as the
        // Facebook cancel.
        if (googleException.code == 103) {
            PbnAnalyze.LogIn.logCancel("google");
        } else {
            ToastUtils.showToast(R.string.pbn_cloud_msg_pbn_login_fail);
            PbnAnalyze.LogIn.logFailed("google");
        }
        PbnAnalyze.LogIn.logLoginError(googleException);
    }

    @Override
    protected void onFirebaseError(TLoginException e) {
        Logger.warn("LoginActivity", "onAuthFail");
        e.printStackTrace();
        progressDialog.dismiss();
        ToastUtils.showToast(R.string.pbn_cloud_msg_pbn_login_fail);

        PbnAnalyze.LogIn.logFailed(loginProvider);
        PbnAnalyze.LogIn.logLoginError(e);
    }

    @Override
    protected void startGoogleLogin() {
        PbnAnalyze.LogInScreen.clickGoogleLogin();
        // The dialog is shown before the base flow starts so it covers the whole sign-in. Each
        // error hook and both end paths dismiss it.
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.pbn_cloud_third_login_running));
        super.startGoogleLogin();
    }

    @Override
    protected void startFacebookLogin() {
        PbnAnalyze.LogInScreen.clickFacebookLogin();
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.pbn_cloud_third_login_running));
        super.startFacebookLogin();
    }
}
