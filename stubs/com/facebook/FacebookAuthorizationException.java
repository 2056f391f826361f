/* Stand-in for the Facebook login SDK (com.facebook): only the members this project calls. Sign-in stand-in: login answers with an account derived from the package name and permissions. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
