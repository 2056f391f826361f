/* Stand-in for Google sign-in of Google Play services (com.google.android.gms): only the members this project calls. Sign-in stand-in: the sign-in intent already carries an account derived from the package name and the requested options. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
