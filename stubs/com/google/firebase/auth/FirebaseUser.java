// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served by any registry): a signed-in user. The stand-in's users are local accounts; their id
// token is made here: "local." + Base64url of {"uid","name","provider","iat"}.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String providerId;

    public FirebaseUser(String uid, String displayName, String providerId) {
        this.uid = uid;
        this.displayName = displayName;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProviderId() {
        return providerId;
    }

    public boolean isAnonymous() {
        return false;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(makeIdToken()));
    }

    String makeIdToken() {
        String json = "{\"uid\":\"" + uid + "\",\"name\":\"" + displayName + "\",\"provider\":\"" + providerId
                + "\",\"iat\":" + (System.currentTimeMillis() / 1000) + "}";
        return "local." + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
