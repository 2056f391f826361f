/* Stand-in for the Facebook login SDK (com.facebook): only the members this project calls. Sign-in stand-in: login answers with an account derived from the package name and permissions. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

/**
 * Login starts an activity for result whose intent already carries the account; when the host
 * forwards that result through CallbackManager.onActivityResult, the registered callback gets
 * onSuccess (RESULT_OK with the account) or onCancel (anything else).
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    private static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String seed = activity.getPackageName() + "|" + String.join(",", permissions);
        String userId = derive("user|" + seed);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TOKEN, derive("token|" + seed + "|" + userId));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // Every failure is reported as onCancel; unlike the SDK, this stub never
                        // calls onError.
                        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_TOKEN)) {
                            callback.onCancel();
                            return true;
                        }
                        AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                                data.getStringExtra(EXTRA_USER_ID));
                        AccessToken.setCurrentAccessToken(accessToken);
                        callback.onSuccess(new LoginResult(accessToken));
                        return true;
                    }
                });
    }

    public void logOut() {
        // This clears only the token; the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static String derive(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
