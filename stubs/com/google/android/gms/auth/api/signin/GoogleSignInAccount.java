// Stand-in for Google Sign-In (play-services-auth): the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String id;
    private final String givenName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String givenName, Uri photoUrl, String idToken) {
        this.id = id;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Set even without requestIdToken, where the real account gives null.
     */
    public String getIdToken() {
        return idToken;
    }
}
