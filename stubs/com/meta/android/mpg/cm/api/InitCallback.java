// Stand-in for the 233 (Meta) ad SDK com.meta.android.mpg.cm (not served by any registry): init callback.
package com.meta.android.mpg.cm.api;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
