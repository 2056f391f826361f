/* Stand-in for Google sign-in of Google Play services (com.google.android.gms): only the members this project calls. Sign-in stand-in: the sign-in intent already carries an account derived from the package name and the requested options. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean emailRequested;
    final String idTokenAudience;

    private GoogleSignInOptions(boolean emailRequested, String idTokenAudience) {
        this.emailRequested = emailRequested;
        this.idTokenAudience = idTokenAudience;
    }

    public static final class Builder {
        private boolean emailRequested;
        private String idTokenAudience;

        public Builder(GoogleSignInOptions options) {
            this.emailRequested = options.emailRequested;
            this.idTokenAudience = options.idTokenAudience;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            // This takes a null or empty id, which the SDK's builder rejects.
            this.idTokenAudience = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, idTokenAudience);
        }
    }
}
