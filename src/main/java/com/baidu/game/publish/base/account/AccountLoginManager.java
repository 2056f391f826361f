/*
 * Static helpers that put a stored or newly built user into the logged-in state. Auto-login
 * replays a loaded user after a delay on the main thread. The guest-result handler rewrites the
 * stored user from a server JSON reply. Guest creation builds a local guest or reuses the stored
 * user. Each path passes the user to ProtocolContext.onLogin, and the two guest paths also persist
 * it with LoginUser.save. Events are recorded through StatManager along the way, and guest
 * creation finally clears the session and resubmits pending requests on a worker executor.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.accountview.BaseLoginAutoViewController;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.mobstat.StatService;

import java.util.UUID;

import org.json.JSONObject;

public class AccountLoginManager {
    /**
     * Delegates entirely to the controller; no stored user is loaded or checked here.
     */
    public static boolean canAutoLogin(BaseLoginAutoViewController controller) {
        return controller.isAutoLoginAvailable();
    }

    /**
     * Returns false at once when no saved user loads, so the caller can fall back to another
     * login. Otherwise it returns true before the login has happened, and the callback fires about
     * 1.5 seconds later with code 0 and an empty message.
     */
    public static boolean tryAutoLogin(Context context, ResultCallback<Void> callback) {
        final LoginUser loginUser = LoginUser.load(context);
        if (loginUser == null) {
            return false;
        }
        // Posting to the main looper makes onLogin and the callback run on the UI thread even when
        // this method is called from a worker thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                StatManager.getInstance(context).recordEvent("autologin_success");
                StatManager.getInstance(context).recordEvent("autologin_pub_success");
                if (loginUser.isGuest()) {
                    StatManager.getInstance(context).recordEvent("autologin_guest_success");
                    // Guests are tagged in the statistics service by their token's uid.
                    StatService.setUserId(context, loginUser.getToken().getUid());
                }
                ProtocolContext.getInstance().onLogin(context, loginUser);
                callback.onCallback(0, "", null);
            }
        }, 1500);
        // These attempt events are recorded immediately, so they always precede the delayed
        // success events above.
        if (loginUser.isGuest()) {
            StatManager.getInstance(context).recordEvent("autologin_guest");
        } else {
            StatManager.getInstance(context).recordEvent("autologin_pub");
        }
        return true;
    }

    /**
     * Applies a server guest-login reply to the user already stored. Nothing happens when
     * guest_login_result is absent, when its AccessToken is empty, or when no user is stored.
     */
    public static void handleGuestLoginResult(Context context, JSONObject data) {
        JSONObject guestLoginObj = data.optJSONObject("guest_login_result");
        if (guestLoginObj != null && !TextUtils.isEmpty(JsonUtils.optString(guestLoginObj, "AccessToken"))) {
            LoginUser guestLoginUser = LoginUser.load(context);
            if (guestLoginUser != null) {
                // Clears the flag that createGuestUser sets for a locally generated guest.
                PublishPreferences.getInstance(context).putBoolean("nativeGuest", false);
                guestLoginUser.setAccessToken(JsonUtils.optString(guestLoginObj, "AccessToken"));
                String autoLoginSign = JsonUtils.optString(guestLoginObj, "AutoLoginSign");
                String bdAccountId = JsonUtils.optString(guestLoginObj, "AccountID");
                String loginType = JsonUtils.optString(guestLoginObj, "loginType");
                AutoLoginToken newToken = new AutoLoginToken();
                newToken.setType(AccountTasks.getCurrentLoginType());
                newToken.setUid(bdAccountId);
                newToken.setSign(autoLoginSign);
                // A missing loginType becomes an empty extra on the token, while setExtra on the
                // user below receives the raw value.
                newToken.setExtra(loginType == null ? "" : loginType);
                guestLoginUser.setToken(newToken);
                String hasPhoneNumStr = JsonUtils.optString(guestLoginObj, "HasPhoneNum");
                String baiduAccessToken = JsonUtils.optString(guestLoginObj, "Baidu_AccessToken");
                String baiduOauthId = JsonUtils.optString(guestLoginObj, "BaiduOauthID");
                String ueda = JsonUtils.optString(guestLoginObj, "Ueda");
                String gameUserName = JsonUtils.optString(guestLoginObj, "UserName");
                String displayName = JsonUtils.optString(guestLoginObj, "DisplayName");
                guestLoginUser.setNickName(gameUserName);
                // The display name is set when present, a name longer than 8 characters cut to the
                // first 8.
                if (displayName != null) {
                    displayName = displayName.length() > 8 ? displayName.substring(0, 8) : displayName;
                    guestLoginUser.setDisplayName(displayName);
                }
                int hasPhoneNum = 0;
                // A HasPhoneNum that is not an integer, null included, leaves the user's flag as
                // it was; any non-zero number, e.g. "2", counts as true.
                try {
                    hasPhoneNum = Integer.parseInt(hasPhoneNumStr);
                    guestLoginUser.setHasPhoneNum(hasPhoneNum != 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                guestLoginUser.setBaiduAccessToken(baiduAccessToken);
                guestLoginUser.setBaiduOauthId(baiduOauthId);
                guestLoginUser.setExtra(loginType);
                // An empty Ueda keeps the value the user already had.
                if (!TextUtils.isEmpty(ueda)) {
                    guestLoginUser.setUeda(ueda);
                }
                String isGuestStr = JsonUtils.optString(guestLoginObj, "IsGuest");
                // IsGuest follows the same rule: non-zero means guest, and an unparsable value
                // leaves the flag unchanged.
                try {
                    boolean isGuest = Integer.parseInt(isGuestStr) != 0;
                    guestLoginUser.setGuest(isGuest);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ProtocolContext.getInstance().saveLoginUser(context, guestLoginUser);
                ProtocolContext.getInstance().onLogin(context, guestLoginUser);
                guestLoginUser.save(context);
            }
        }
    }

    /**
     * Makes the app logged in as a guest: a fresh guest when no user is stored, the stored guest
     * as it is, or a stored non-guest flipped to guest while keeping its token and names.
     */
    public static void createGuestUser(Context context) {
        LoginUser loginUser = LoginUser.load(context);
        if (loginUser == null) {
            loginUser = new LoginUser();
            // A 32-character hex id from a random UUID serves as uid, user name and cp id, and
            // its first 8 characters as the display name.
            String accountId = UUID.randomUUID().toString().replaceAll("-", "");
            loginUser.setUid(accountId);
            loginUser.setNickName(accountId);
            loginUser.setCpId(accountId);
            String displayName = accountId.substring(0, 8);
            loginUser.setDisplayName(displayName);
            loginUser.setAccessToken("");
            loginUser.setGuest(true);
            AutoLoginToken newToken = new AutoLoginToken();
            newToken.setType(AccountTasks.getCurrentLoginType());
            // The new token carries uid and sign "0", and the user's access token is empty.
            newToken.setUid("0");
            newToken.setSign("0");
            loginUser.setToken(newToken);
            // Only a newly generated guest sets nativeGuest; handleGuestLoginResult clears it
            // again.
            PublishPreferences.getInstance(context).putBoolean("nativeGuest", true);
        } else if (loginUser.isGuest()) {
        } else {
            loginUser.setGuest(true);
        }
        ProtocolContext.getInstance().onLogin(context, loginUser);
        loginUser.save(context);
        // The session is cleared after the user is saved, and only then are pending requests
        // retried.
        ProtocolContext.getInstance().setSession(null);
        retryPendingRequests(context);
        StatManager.getInstance(context).recordEvent("guest_set");
        StatManager.getInstance(context).recordEvent("login_success");
    }

    public static void clearNativeAutoLogin(Context context) {
        PublishPreferences.getInstance(context).removeKey("nativeAutoLogin");
    }

    /**
     * Runs on the worker executor so the network calls don't block the caller. A single extra
     * request follows only when requestWithRetry returns true, and a failed submission is only
     * logged.
     */
    private static void retryPendingRequests(final Context context) {
        try {
            RequestExecutor.getWorkerExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (RequestExecutor.requestWithRetry(context, RequestExecutor.emptyCallback)) {
                        RequestExecutor.requestOnce(context, RequestExecutor.emptyCallback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
