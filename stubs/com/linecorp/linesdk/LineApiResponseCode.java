/* Stand-in for the LINE login SDK (com.linecorp.linesdk): only the members this project calls. Sign-in stand-in: the login intent already carries an account derived from the package name, channel id and scopes. */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
