/* Stand-in for the LINE login SDK (com.linecorp.linesdk): only the members this project calls. Sign-in stand-in: the login intent already carries an account derived from the package name, channel id and scopes. */
package com.linecorp.linesdk.api;

import android.content.Context;

/**
 * The project discards the client it builds, so nothing is kept or built here.
 */
public class LineApiClientBuilder {

    public LineApiClientBuilder(Context context, String channelId) {
    }

    public void build() {
    }
}
