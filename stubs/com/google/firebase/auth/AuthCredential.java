// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served by any registry): a sign-in credential of one provider.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    public String getSignInMethod() {
        return provider;
    }

    String getToken() {
        return token;
    }
}
