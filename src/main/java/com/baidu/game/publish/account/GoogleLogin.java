/*
 * Wraps Google Sign-In. The constructor checks Play services and builds a client that asks for
 * email and an ID token for the given server id. login launches the sign-in intent through the
 * controller with request code 1337, and onActivityResult turns the returned intent into a task
 * that handleSignInResult maps to the listener. Success needs a non-empty ID token, which becomes
 * the AccountInfo token, with the Google account id as user id.
 */
package com.baidu.game.publish.account;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.pay.GoogleUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

/**
 * Google 账号系统
 */
public class GoogleLogin extends LoginProvider {

  private WeakReference<BaseController> controllerRef;

  private GoogleSignInClient signInClient;

  public GoogleLogin(BaseController controller, String serverId) {
    this.controllerRef = new WeakReference<>(controller);
    GoogleUtils.checkGooglePlayServices(controller.getActivity());
    // Request the email address and an ID token in addition to the default sign-in.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(serverId)
        .build();
    // Build a GoogleSignInClient with the options specified by gso.
    signInClient = GoogleSignIn.getClient(controller.getActivity(), gso);
  }

  /**
   * Reports cancel when the task was cancelled. Otherwise getResult either yields the account or
   * throws ApiException, whose status code and message are passed on as "code: message"; for
   * example, status 7 gives "7: " followed by the message.
   */
  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      if (completedTask.isCanceled()) {
        listener.onCancel(getLoginType(), ResourceUtils.getStringByName(controllerRef.get()
            .getContext(), "bdp_passport_login_cancel"));

        return;
      }
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      String idToken = account.getIdToken();
      String id = account.getId();
      AccountInfo accountInfo =
          new AccountInfo.Builder(idToken).setUserId(id).build();
      // An account without an ID token is reported as a login failure even though an AccountInfo
      // was already built.
      if (!TextUtils.isEmpty(idToken)) {
        listener.onSuccess(getLoginType(), accountInfo);
      } else {
        listener.onError(getLoginType(), ResourceUtils.getStringByName(controllerRef.get()
            .getContext(), "bdp_passport_login_failed"));
      }

    } catch (ApiException e) {
      // The ApiException status code indicates the detailed failure reason.
      PublishLogger.logErrorWithTag("GOOGLE_LOGIN",
          "handleSignInResult#failed code=" + e.getStatusCode() + ": " + e.getMessage());
      listener.onError(getLoginType(), (e.getStatusCode() + ": " + e.getMessage()));
    }
  }

  public LoginType getLoginType() {
    return LoginType.GOOGLE;
  }

  /**
   * Ignores requestCode and resultCode, so the host must call this only for the sign-in request.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
    handleSignInResult(task);
  }

  @Override
  public void login(final LoginListener listener) {
    setListener(listener);
    Intent signInIntent = signInClient.getSignInIntent();
    controllerRef.get().startActivityForResultFromController(signInIntent, 1337);
  }
}
