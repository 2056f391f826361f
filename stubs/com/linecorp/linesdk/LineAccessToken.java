/* Stand-in for the LINE login SDK (com.linecorp.linesdk): only the members this project calls. Sign-in stand-in: the login intent already carries an account derived from the package name, channel id and scopes. */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
