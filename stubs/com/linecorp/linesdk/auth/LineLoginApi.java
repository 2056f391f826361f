/* Stand-in for the LINE login SDK (com.linecorp.linesdk): only the members this project calls. Sign-in stand-in: the login intent already carries an account derived from the package name, channel id and scopes. */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The login intent is meant to be started for result; its extras already hold the account, which
 * getLoginResultFromIntent reads back. A result without them counts as cancelled.
 */
public final class LineLoginApi {
    private static final String EXTRA_USER_ID = "com.linecorp.linesdk.auth.USER_ID";
    private static final String EXTRA_ACCESS_TOKEN = "com.linecorp.linesdk.auth.ACCESS_TOKEN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        String seed = context.getPackageName() + "|" + channelId;
        String userId = derive("user|" + seed);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_ACCESS_TOKEN, derive("token|" + seed + "|" + params.scopes + "|" + userId));
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        // A null intent reads as CANCEL here; the SDK reports an internal error for it.
        if (data == null || !data.hasExtra(EXTRA_ACCESS_TOKEN)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError("No login data in the result"));
        }
        LineCredential credential = new LineCredential(new LineAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN)));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, credential,
                new LineProfile(data.getStringExtra(EXTRA_USER_ID)), new LineApiError(""));
    }

    private static String derive(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
