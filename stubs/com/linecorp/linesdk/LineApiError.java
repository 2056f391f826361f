/* Stand-in for the LINE login SDK (com.linecorp.linesdk): only the members this project calls. Sign-in stand-in: the login intent already carries an account derived from the package name, channel id and scopes. */
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
