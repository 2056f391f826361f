/* Stand-in for Google sign-in of Google Play services (com.google.android.gms): only the members this project calls. Sign-in stand-in: the sign-in intent already carries an account derived from the package name and the requested options. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInClient {
    private final String packageName;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    /**
     * An intent to start for result; its extras already hold the account. The ID token is there
     * only when one was requested with a non-empty server client id.
     */
    public Intent getSignInIntent() {
        String id = derive("id|" + packageName + "|" + options.idTokenAudience);
        Intent intent = new Intent();
        intent.putExtra(GoogleSignInAccount.EXTRA_ID, id);
        if (!TextUtils.isEmpty(options.idTokenAudience)) {
            intent.putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN,
                    derive("token|" + options.idTokenAudience + "|" + id + "|" + options.emailRequested));
        }
        return intent;
    }

    private static String derive(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
