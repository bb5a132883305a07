// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not on the class path): a signed-in
// Google account. The stand-in's accounts are local ones made by GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    /**
     * Null when the options did not ask for an id token.
     */
    public String getIdToken() {
        return idToken;
    }

    /**
     * Null when the options did not ask for the email.
     */
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
