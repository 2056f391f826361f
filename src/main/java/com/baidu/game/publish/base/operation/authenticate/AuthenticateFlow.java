/*
 * Checks whether the current user has passed real-name verification, either at login through start
 * or before a payment through startPayment, and reports one outcome to ResultCallback. Both entry
 * points set forceRealName and then meet in checkRealName, which queries the server through
 * AccountTasks.startAuthenticate. If the server marks the user unverified, an
 * AuthenticateH5Controller is shown at the returned URL; if the user is verified, the server's
 * answer is cached in BdpPreferences. The asynchronous callbacks read forceRealName and authUrl
 * later, so calling start or startPayment again before a result arrives changes how the pending
 * callbacks branch.
 */
package com.baidu.game.publish.base.operation.authenticate;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.operation.authenticate.realname.RealNameAuthInfo;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.widget.LoadingDialog;

public class AuthenticateFlow {

	private ResultCallback resultCallback;
	private ControllerManager viewManager;
	private LoadingDialog loadingDialog;
	/**
	 * True in the login flow and false in the payment flow. Each callback branch reads it to
	 * choose between notifyResult and notifyPayResult, and to decide whether a failure toast
	 * appears.
	 */
	private boolean forceRealName = true;
	public interface ResultCallback {

		void onResult(boolean success, int resultCode, String errorMsg);
	}

	/**
	 * Passed unchanged to startAuthenticate, so it must be set before start or startPayment to
	 * take effect.
	 */
	public int authMode = 0;

	public AuthenticateFlow(ControllerManager viewManager, ResultCallback resultCallback) {
		this.viewManager = viewManager;
		this.resultCallback = resultCallback;
		loadingDialog = new LoadingDialog(viewManager.getActivity());
	}

	/**
	 * Login outcome. Unless the config forces real-name auth, any failure reaches the callback as
	 * success, with its code and message kept. For example, success=false with forcing off gives
	 * onResult(true, 1, null).
	 */
	private void notifyResult(boolean success, int resultCode, String errorMsg) {
		if (!success && PublishConfig.getInstance().getRealNameAuthForce() && forceRealName) {
			Toast.makeText(viewManager.getActivity(), "实名认证失败，退出登录", Toast.LENGTH_LONG).show();
		}
		resultCallback.onResult(success || !PublishConfig.getInstance().getRealNameAuthForce()? true:false, resultCode,
				errorMsg);
	}

	/**
	 * Payment outcome. Only a failure with force true reaches the callback as false; success=false
	 * with force=false gives onResult(true, 1, null), so the payment continues.
	 */
	private void notifyPayResult(boolean success, int resultCode, String errorMsg, boolean force) {
		if (!success && force && forceRealName) {
			Toast.makeText(viewManager.getActivity(), "实名认证失败，退出支付操作", Toast.LENGTH_LONG).show();
		}
		resultCallback.onResult(
				!success && force? false : true, resultCode,
				errorMsg);
	}

	private String authUrl;

	public void start() {

		LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
		// Skips the server check when login-time checking is off or when the current user is
		// already verified.
		if (!PublishConfig.getInstance().getRealNameAuthCheckWayLogin()
				|| (loginUser != null && loginUser.isVerified())) {
			notifyResult(true, 0, null);
			return;
		} else {
			forceRealName = true;
			checkRealName();
		}
	}

	private void checkRealName() {
		// In the login flow a closed real-name switch ends in success. In the payment flow
		// forceRealName is false, so the server is queried whatever the switch says.
		if (!PublishConfig.getInstance().getRealNameAuthOpen() && forceRealName) {
			PublishLogger.logNoticeWithTag("BaiduPublishSDK", "realNameAuthOpen: " + PublishConfig.getInstance().getRealNameAuthOpen());
			notifyResult(true, 0, null);
		} else {
			LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
			PublishLogger.logNoticeWithTag("BaiduPublishSDK", "LoginUser: " + loginUser);
			if (loginUser != null) {
				requestAuth(loginUser);
			} else {
				// With no logged-in user the code is 1, and notifyResult turns this into success
				// unless forcing is on.
				notifyResult(false, 1, null);
			}
		}
	}

	private void requestAuth(final LoginUser loginUser) {
		loadingDialog.showMessage(null);
		// The server flag is the inverse of forceRealName: "0" in the login flow and "1" in the
		// payment flow.
		String isRealNameAuthForce = forceRealName ? "0" : "1";
		AccountTasks.startAuthenticate(viewManager.getActivity(), loginUser.getAccessToken(), isRealNameAuthForce, authMode, new com.baidu.game.publish.base.ResultCallback<RealNameAuthInfo>() {
			@Override
			public void onCallback(int resultCode, String errorMsg, final RealNameAuthInfo authInfo) {
				loadingDialog.hideLoading();
				if (resultCode == 0 && authInfo != null) {
					// "0" means not yet authenticated. The returned URL is kept in authUrl and
					// becomes the page the controller loads.
					if ("0".equals(authInfo.getIsRealNameAuth())) {
						authUrl = authInfo.getRealNameAuthUrl();
						openAuthView(loginUser, authInfo);
					} else {
						BdpPreferences.setAuthenticateState(viewManager.getActivity(),
								authInfo.getBaiduOauthId(), authInfo.toJson());
						if (forceRealName) {
							notifyResult(true, 0, null);
						} else {
							// In the payment flow, an IsEnterCashier of "0" lets the payment go
							// on. Any other value is reported as a forced failure with code 2,
							// using the server's auth text as the message.
							if (authInfo.getIsEnterCashier().equals("0")) {
								notifyResult(true, 0, null);
							} else {
								notifyPayResult(false, 2, authInfo.getAuthInfo(), true);
							}
						}
					}
				} else {
					notifyResult(false, resultCode, errorMsg);
				}
			}

		});
	}


	private void openAuthView(final LoginUser loginUser, final RealNameAuthInfo authInfo) {
		String isRealNameAuthForce = forceRealName ? "0" : "1";
		// A payment for which the cashier does not require verification skips the page.
		if (!forceRealName && authInfo.getCashierNeedAuthenticate() == 0) {
			notifyResult(true, 0, null);
			return;
		}
		AuthenticateH5Controller view = new AuthenticateH5Controller(viewManager, authUrl, loginUser.getAccessToken(), isRealNameAuthForce, new AuthenticateH5Controller.H5Callback() {

			@Override
			public void onClose() {
				if (forceRealName) {
					notifyResult(false, 1, null);
				} else {
					// Closing the page in the payment flow blocks the payment only when
					// CashierNeedAuthenticateForce is 1.
					boolean payAuth = authInfo.getCashierNeedAuthenticateForce() == 1;
					notifyPayResult(false, 1, null, payAuth);
				}
			}

			@Override
			public void onResult(RealNameAuthInfo authInfo) {
				saveAuthResult(authInfo);
				if (forceRealName) {
					notifyResult(true, 0, null);
				} else {
					if (authInfo.getIsEnterCashier().equals("1")) {
						notifyPayResult(false, 2, authInfo.getAuthInfo(), true);
					} else {
						notifyResult(true, 0, null);
					}
				}

			}
		});

		viewManager.showNext(view, null);
	}

	/**
	 * The cache is written before the try block. A parse failure is printed and skips the user
	 * updates that follow it, but the preferences have already been written.
	 */
	private void saveAuthResult(RealNameAuthInfo authInfo) {

		BdpPreferences.setAuthenticateState(
				viewManager.getActivity(), authInfo.getBaiduOauthId(), authInfo.toJson());

		LoginUser loginUser;
		try {
			loginUser = AccountManager.getInstance().getCurrentUser();
			if (loginUser != null) {
				loginUser.setRealNameAuth(Integer.parseInt(authInfo.getIsRealNameAuth()));
				if (!TextUtils.isEmpty(authInfo.getAntiAddictionTime())) {
					loginUser.setAntiAddictionTime(Long.parseLong(authInfo.getAntiAddictionTime()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startPayment() {
		forceRealName = false;
		checkRealName();
	}

}
