/* Stand-in for the Facebook login SDK (com.facebook): only the members this project calls. Sign-in stand-in: login answers with an account derived from the package name and permissions. */
package com.facebook;

public class AccessToken {
    /**
     * Held only in memory here, while the real SDK persists the token.
     */
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Set by the login stand-in on success and cleared on log out. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
