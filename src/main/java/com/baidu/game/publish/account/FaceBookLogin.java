/*
 * Runs the Facebook SDK read-permission login for the public profile and reports the outcome to a
 * LoginListener as cancel, error, or success with the access token and user id. login starts the
 * SDK flow and registers a callback on this instance's CallbackManager. The host must forward its
 * activity result through onActivityResult, or that callback never fires. On selected SDK errors
 * the flow is restarted once before an error is reported.
 */
package com.baidu.game.publish.account;

import android.app.Activity;
import android.content.Intent;

import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Facebook 账号系统
 */
public class FaceBookLogin extends LoginProvider {

  public static int requestCode = 1338;

  private WeakReference<Activity> activityRef;
  private CallbackManager callbackManager;

  /**
   * Set false after the first retry and never reset, so each instance retries at most once.
   */
  private boolean canRetry = true;

  public FaceBookLogin(Activity activity) {
    activityRef = new WeakReference<>(activity);
    callbackManager = CallbackManager.Factory.create();
    // Overwrites the shared static value with the SDK's login request code, so hosts can match
    // results against it once any instance is built.
    requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
  }

  public LoginType getLoginType() {
    return LoginType.FACEBOOK;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void login(final LoginListener listener) {
    setListener(listener);
    LoginManager.getInstance()
        .logInWithReadPermissions(activityRef.get(), Arrays.asList("public_profile"));

    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onCancel() {
            listener.onCancel(getLoginType(), ResourceUtils.getStringByName(activityRef.get(),
                "bdp_passport_login_cancel"));
          }

          @Override public void onError(FacebookException e) {
            PublishLogger.logErrorWithTag("FACEBOOK_LOGIN", e.getMessage());
            // An authorization error with a cached token logs out and starts a fresh login; the
            // flag is then cleared, so a second authorization failure falls through to
            // listener.onError.
            if (canRetry && e instanceof FacebookAuthorizationException) {
              if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                login(listener);
                canRetry = false;
              }
            } else if (canRetry && "Unexpected call to LoginManager.onActivityResult".equals(e.getMessage())) {
              login(listener);
              canRetry = false;
            }
            else {
              listener.onError(getLoginType(), e.getMessage());
            }
          }

          @Override public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            AccountInfo accountInfo = new AccountInfo.Builder(accessToken.getToken())
                .setUserId(accessToken.getUserId()).build();
            listener.onSuccess(getLoginType(), accountInfo);
          }
        });
  }
}
