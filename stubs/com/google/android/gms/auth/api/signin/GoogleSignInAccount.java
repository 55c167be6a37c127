// Stand-in for Play services' GoogleSignInAccount: the account that the answer to the sign-in intent carries.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Keeps four fields only; the real account also offers getId and getGivenName.
 */
public final class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String displayName, String idToken, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
