// Stand-in for the com.ober.updater library (not served by any registry): hears whether the app
// version changed since the last run. oldVer is null on a first install.
package com.ober.updater;

public interface VersionListener {
    void onVersionChanged(Version oldVer, Version newVer);

    void onVersionUnchanged(Version ver);
}
