// Stand-in for Facebook Login (com.facebook.android:facebook-login, not on the class path; facebook-core lacks it):
// the callback a login result is delivered to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
