/*
 * Process-wide singleton that tracks the logged-in LoginUser and hands saved account entries off
 * to an AccountStore. The methods that read or replace currentUser are synchronized on the
 * instance. Login changes are reported through broadcasts limited to this app's package and
 * through a weakly held LoginStateListener. switchUser picks the broadcast by comparing the old
 * and new user. clearLoginState must notify the listener before dropping the user, because
 * notifyLoginStateInvalid does nothing once currentUser is null.
 */
package com.baidu.game.publish.base.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.autologin.TokenLoginTask;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.operation.OperationCore;
import com.baidu.game.publish.base.request.flow.LoginFlowTask;
import com.baidu.game.publish.base.request.flow.RequestCallbackTask;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ServerClock;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.HeartbeatAlarm;

import java.lang.ref.WeakReference;

public class AccountManager {
	private LoginUser currentUser;
	/**
	 * Held weakly so the manager does not keep the listener alive; once it has been collected,
	 * notifications are dropped silently.
	 */
	private WeakReference<LoginStateListener> listenerRef;
	private ResultCallback<Long> timeCallback;
	/**
	 * Read once, when the singleton is created, and later passed to the store on logout.
	 */
	private int defaultLoginType = AccountTasks.getCurrentLoginType();
	private AccountStore store = new AccountStore();

	private AccountManager() {
	}

	/**
	 * Class initialization of Holder runs once, on the first getInstance call, and that is when
	 * the single manager is created.
	 */
	private static class Holder {
		static AccountManager INSTANCE = new AccountManager();
	}

	public static void setAutoLoginEnabled(Context context, boolean autoLogin) {
		BdpPreferences.setAutoLoginEnabled(context, autoLogin);
	}

	/**
	 * Wraps the token login in a callback task that has no callback and starts it through a login
	 * flow, so no result comes back to the caller here.
	 */
	private static void startTokenLogin(Context context, String token) {
		TokenLoginTask tokenLoginTask = TokenLoginTask.createTokenLogin(context, token);
		RequestCallbackTask resultTask = new RequestCallbackTask<>(context, tokenLoginTask, null);
		LoginFlowTask loginTask = new LoginFlowTask(context, resultTask);
		loginTask.start();
	}

	public static AccountManager getInstance() {
		return Holder.INSTANCE;
	}

	/*
		账号切换广播
	 */
	private static void sendAccountChangedBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static void sendAccountReloginBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}


	/**
	 * A successful login is broadcast with result_code 0 and a localized description; setPackage
	 * keeps the broadcast inside this app.
	 */
	public static void sendLoginBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		intent.putExtra("result_code", 0);
		intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * 退出当前账户广播
	 */
	private static void sendLogoutBroadcast(Context context) {
		PublishLogger.logNoticeWithTag("GameService", "brocastLogout :");
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.intent.login");
		// A logout uses the same action as a login but with result_code -1003, so receivers tell
		// the two apart by the code.
		intent.putExtra("result_code", -1003);
		intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_logout")));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private void clearLoginState(Context context) {
		// notify outer business the state is wrong
		notifyLoginStateInvalid(context, "");
		// The logout broadcast is sent only if a user was actually logged in, so a repeated call
		// broadcasts nothing.
		if (currentUser != null) {
			currentUser = null;
			// 登出广播
			sendLogoutBroadcast(context);
		}
	}

	public AccountEntry findEntry(Context context, AutoLoginToken token) {
		return store.findEntry(context, token);
	}

	public synchronized String getAccessToken() {
		if (currentUser == null) {
			return null;
		}
		return currentUser.getAccessToken();
	}

	/**
	 * The server ends the play time: a dialog over the game that closes it. Posted to the main
	 * thread, since the heartbeat reply arrives on a worker.
	 */
	public void showQuitDialog(final long onlineTime) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context context = OperationCore.getInstance().getActivity();
				// If the current context is not an Activity or is already finishing, nothing is
				// shown, since a dialog needs a live activity window.
				if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
					return;
				}
				final Activity game = (Activity) context;
				Dialog dialog = new Dialog(game, ResourceUtils.getStyleId(game, "bdp_dialog_style_new"));
				// The dialog cannot be cancelled, so the exit button, which finishes the game
				// activity, is the only way out.
				dialog.setCancelable(false);
				dialog.setContentView(ResourceUtils.getLayoutId(game, "bdp_dialog_app_force_close"));
				dialog.findViewById(ResourceUtils.getViewId(game, "bd_tv_exit")).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								game.finish();
							}
						});
				dialog.show();
			}
		});
	}

	public synchronized void notifyTimeCallback(final long serverTimeMillis) {
		if (timeCallback != null) {
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					timeCallback.onCallback(0, "",
							serverTimeMillis);
				}
			});
		}
	}

	/**
	 * Called when the protocol context starts; a fresh start has no logged-in user.
	 */
	public synchronized void init(Context context) {
		currentUser = null;
	}

	/**
	 * Clears the current user's access token, e.g. after the server rejected it.
	 */
	public synchronized void setAccessToken(String accessToken) {
		if (currentUser != null) {
			currentUser.setAccessToken(accessToken);
		}
	}

	public synchronized void reset(Context context) {
		// Stops the heartbeat and drops the protocol session before forgetting the user. Unlike
		// clearLoginState, it neither notifies the listener nor sends a broadcast.
		HeartbeatAlarm.stop(context);
		ProtocolContext.getInstance().setSession(null);
		if (currentUser != null) {
			currentUser = null;
		}
	}

	public void saveToken(Context context, AutoLoginToken token, long millis) {
		// Updates the time of the stored entry that matches this token.
		store.updateEntryTime(context, token, millis);
	}

	public synchronized void notifyLoginStateInvalid(Context context, String msg) {
		PublishLogger.logNoticeWithTag("GameService", "notifyLoginStateInvalid  loginUser : " + (currentUser == null));
		// The listener is called only while a user is logged in; if no listener is set or it has
		// been collected, nothing happens.
		if (currentUser != null) {
			PublishLogger.logNoticeWithTag("GameService", "LoginStateInvalid InvalidListener  : " + (listenerRef == null));
			if (listenerRef == null) {
				return;
			}
			LoginStateListener listener = listenerRef.get();
			PublishLogger.logNoticeWithTag("GameService", "LoginStateInvalid listener  : " + (listener == null));
			if (listener != null) {
				listener.onLoginInvalid(context, msg);
			}
		}
	}

	public synchronized void setLoginStateListener(LoginStateListener listener) {
		if (listener == null) {
			listenerRef = null;
		} else {
			listenerRef = new WeakReference<LoginStateListener>(listener);
		}
	}

	public void setVoidCallback(ResultCallback<Void> callback) {
	}

	public synchronized void setUserSecret(String secret) {
		if (currentUser != null) {
			currentUser.setSecret(secret);
		}
	}

	public synchronized LoginUser getCurrentUser() {
		return currentUser;
	}

	public AccountEntry loadEntry(Context context) {
		return store.loadLatestEntry(context);
	}

	/*
		保存当前用户信息，按保存结果设置免密登录
	 */
	public void saveLoginUser(Context context, LoginUser user) {
		// The store's save result becomes the auto-login flag, so a failed save turns auto-login
		// off. The last launch time is recorded by token type, so the user's token must be
		// non-null.
		boolean autoLoginEnabled = saveUser(context, user);
		setAutoLoginEnabled(context, autoLoginEnabled);
		BdpPreferences.setLastLaunchTime(context, user.getToken().getType());
	}

	public synchronized String getUserSecret() {
		if (currentUser == null) {
			return null;
		}
		return currentUser.getSecret();
	}

	public void logout(Context context) {
		// The store is updated with the default login type first; the in-memory user is then
		// dropped with no broadcast or listener call.
		store.handleStateChange(context, defaultLoginType);
		removeUser(context);
	}


	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}


	public synchronized void switchUser(Context context, LoginUser user) {
		// With no current user, or one without an access token, the new user is adopted without
		// any broadcast.
		if (currentUser == null || TextUtils.isEmpty(currentUser.getAccessToken())) {
			currentUser = user;
			return;
		}
		boolean bAccountChanged = true;
		boolean needRelogin = false;
		// When the uid is the same, a guest becoming a non-guest needs a relogin, and a current
		// token with an empty extra counts as no account change. A different uid always counts as
		// a change.
		if (currentUser != null && currentUser.getUid() != null
				&& currentUser.getUid().equals(user.getUid())) {
			// 同一用户由访客转为正式账号
			if (currentUser.isGuest() && user.isNotGuest()) {
				needRelogin = true;
			} else if ("".equals(currentUser.getToken().getExtra())) {
				bAccountChanged = false;
			}
		} else {
			bAccountChanged = true;
		}
		currentUser = user;

		// A relogin takes priority over an account change, and the plain login broadcast is sent
		// only when neither applies.
		if(needRelogin) {
			sendAccountReloginBroadcast(context);
		} else if (bAccountChanged) {
			sendAccountChangedBroadcast(context);
		} else {
			sendLoginBroadcast(context);
		}
	}



	/**
	 * 刷新登录状态
	 */
	public synchronized boolean refreshLogin(Context context) {
		// Auto-login is turned off even when no user is logged in. The access token is read for
		// the token login before clearLoginState drops currentUser, and clearing then notifies the
		// listener and sends the logout broadcast.
		setAutoLoginEnabled(context, false);
		if (currentUser == null) {
			return false;
		}
		// 刷新登录状态
		startTokenLogin(context, currentUser.getAccessToken());
		// 清除当前登录状态
		clearLoginState(context);
		return true;

	}

	public synchronized void clearUser(Context context) {
		clearLoginState(context);
	}

	public synchronized boolean removeUser(Context context) {
		// The return value tells whether a user was removed; unlike clearUser, this sends no
		// broadcast and does not notify the listener.
		if (currentUser == null) {
			return false;
		}
		currentUser = null;
		return true;
	}

	public boolean saveUser(Context context, LoginUser user) {
		// The entry is stamped with the current server time, not the device clock.
		long currentServerTime = ServerClock.getCurrentServerTime();
		return store.saveEntry(context, user, currentServerTime);
	}

}
