package com.minovex.account.cloud.upload;

import com.minovex.data.sync.model.ErrorEvent;

/**
 * Receives the failure of one step of a cloud upload (e.g. CdnUploader's PUT of one block). A
 * successful step reports through its return value, not through this callback.
 */
public interface ResultCallback {

    void onError(ErrorEvent event);
}
