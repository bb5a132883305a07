// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served by any registry): an id token of the signed-in user.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
