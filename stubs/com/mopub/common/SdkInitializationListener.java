// Stand-in for the MoPub SDK (not served by any registry): init callback.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
