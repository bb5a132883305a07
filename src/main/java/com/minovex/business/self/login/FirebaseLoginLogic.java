/*
 * Signs a third-party AuthCredential into Firebase Auth and reports the FirebaseUser or a
 * TLoginException through the two consumers given at construction. signIn() takes the FirebaseAuth
 * singleton on first use, starts signInWithCredential, and handles the resulting Task in an
 * activity-scoped completion listener. release() sets cancelled and clears both consumers, so a
 * completion that arrives later is ignored.
 */
package com.minovex.business.self.login;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public final class FirebaseLoginLogic {
    private final Activity activity;
    private FirebaseAuth firebaseAuth;
    private boolean cancelled;
    private Consumer<FirebaseUser> successCallback;
    private Consumer<TLoginException> failureCallback;

    public FirebaseLoginLogic(Activity activity, Consumer<FirebaseUser> successCallback, Consumer<TLoginException> failureCallback) {
        this.activity = activity;
        cancelled = false;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    public void signIn(AuthCredential credential) {
        ensureAuth();
        firebaseAuth.getCurrentUser();
        // Passing the Activity ties the listener to its lifecycle, so it is removed when the
        // Activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                if (cancelled) {
                    return;
                }
                AuthResult r = null;
                // getResult() throws when the task failed. That path reports code 300 and prefers
                // the cause's message, which holds the underlying error when the exception wraps
                // one.
                try {
                    r = task.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    TLoginException le = new TLoginException(e);
                    le.code = 300;
                    if (e.getCause() != null) {
                        le.msg = e.getCause().getMessage();
                    } else {
                        le.msg = e.getMessage();
                    }
                    failureCallback.accept(le);
                    return;
                }
                // Success needs both a successful task and a non-null user. Anything else falls
                // through to code 301 or 302.
                if (task.isSuccessful() && r != null) {
                    FirebaseUser fu = r.getUser();
                    if (fu != null) {
                        successCallback.accept(fu);
                        return;
                    }
                }
                // Code 301 is used when the task still carries an exception; otherwise code 302
                // with a fixed message.
                if (task.getException() != null) {
                    TLoginException le = new TLoginException(task.getException());
                    le.code = 301;
                    if (task.getException().getCause() != null) {
                        le.msg = task.getException().getCause().getMessage();
                    } else {
                        le.msg = task.getException().getMessage();
                    }
                    failureCallback.accept(le);
                } else {
                    TLoginException le = new TLoginException();
                    le.code = 302;
                    le.msg = "sdk err";
                    failureCallback.accept(le);
                }
            }
        });
    }

    public void release() {
        cancelled = true;
        failureCallback = null;
        successCallback = null;
    }

    /**
     * Static, so signing out needs no instance and no prior signIn().
     */
    public static void signOut2() {
        FirebaseAuth.getInstance().signOut();
    }

    private void ensureAuth() {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
    }
}
