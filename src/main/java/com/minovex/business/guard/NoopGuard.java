/*
 * Guard that always reports not blocked and whose release has no effect.
 */
package com.minovex.business.guard;

import android.app.Activity;

public class NoopGuard implements Guard {

    public NoopGuard(Activity activity) {
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public void release() {
    }
}
