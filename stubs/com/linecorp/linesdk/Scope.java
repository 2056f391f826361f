/* Stand-in for the LINE login SDK (com.linecorp.linesdk): only the members this project calls. Sign-in stand-in: the login intent already carries an account derived from the package name, channel id and scopes. */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
