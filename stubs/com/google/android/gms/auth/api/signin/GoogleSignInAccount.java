/* Stand-in for Google sign-in of Google Play services (com.google.android.gms): only the members this project calls. Sign-in stand-in: the sign-in intent already carries an account derived from the package name and the requested options. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.ID";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    private final String id;
    private final String idToken;

    private GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    /** The account carried by a sign-in intent, or null when the intent carries none. */
    static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN));
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
