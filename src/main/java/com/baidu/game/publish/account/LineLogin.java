/*
 * Runs LINE login with the profile scope for the configured channel: login launches the SDK intent
 * with request code 1339 through the controller, and onActivityResult decodes the result and
 * reports it. Success yields the LINE access token string and the profile user id. Cancel reports
 * the localized cancel text, and any other response code reports the SDK error data as text.
 */
package com.baidu.game.publish.account;

import android.content.Intent;

import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * LINE 账号系统
 */
public class LineLogin extends LoginProvider {

  private String channelId;

  private WeakReference<BaseController> controllerRef;

  public LineLogin(BaseController controller, String channelId) {
    this.controllerRef = new WeakReference<>(controller);
    this.channelId = channelId;
    new LineApiClientBuilder(controller.getContext(), channelId).build();
  }

  public LoginType getLoginType() {
    return LoginType.LINE;
  }

  /**
   * requestCode is not checked, so the caller must pass only results of the 1339 request.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
    // Every response code other than SUCCESS and CANCEL goes to the default branch and is reported
    // as an error.
    switch (result.getResponseCode()) {
      case SUCCESS:

        //Login successful
        String accessToken = result.getLineCredential().getAccessToken().getTokenString();
        String userId = result.getLineProfile().getUserId();
        PublishLogger.logNoticeWithTag("SUCCESS", "LINE login succeeded");
        AccountInfo accountInfo =
            new AccountInfo.Builder(accessToken).setUserId(userId).build();
        listener.onSuccess(getLoginType(), accountInfo);
        break;

      case CANCEL:
        //Login canceled by user
        listener.onCancel(getLoginType(), ResourceUtils.getStringByName(controllerRef.get()
            .getContext(), "bdp_passport_login_cancel"));
        PublishLogger.logErrorWithTag("ERROR", "LINE Login Canceled by user.");
        break;

      default:
        //Login FAILED!
        listener.onError(getLoginType(), result.getErrorData().toString());
        PublishLogger.logErrorWithTag("ERROR", "Login FAILED!");
        PublishLogger.logErrorWithTag("ERROR", result.getErrorData().toString());
    }
  }

  @Override
  public void login(final LoginListener listener) {
    // Stores the listener first, since onActivityResult reports through the inherited field rather
    // than this parameter.
    setListener(listener);
    // The controller is held weakly, so login expects it to still be alive when called.
    BaseController baseController = controllerRef.get();

    LineAuthenticationParams params = new LineAuthenticationParams.Builder()
        .scopes(Arrays.asList(Scope.PROFILE))
        .build();

    Intent loginIntent = LineLoginApi.getLoginIntent(baseController.getActivity(), channelId, params);
    baseController.startActivityForResultFromController(loginIntent, 1339);
  }
}
