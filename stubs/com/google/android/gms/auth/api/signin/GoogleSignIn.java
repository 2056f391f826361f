/* Stand-in for Google sign-in of Google Play services (com.google.android.gms): only the members this project calls. Sign-in stand-in: the sign-in intent already carries an account derived from the package name and the requested options. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getPackageName(), options);
    }

    /** A finished task with the account the intent carries, or a cancelled task if it has none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        // With no account the task is cancelled here; the SDK fails it with an ApiException
        // instead.
        return new Task<>(account, account == null);
    }
}
