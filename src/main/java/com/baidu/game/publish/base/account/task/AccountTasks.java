/*
 * Static entry points that start account work, plus one piece of shared state. Each login starter
 * builds a protocol task, wraps it in a RequestCallbackTask bound to the caller's callback and
 * then in a LoginFlowTask, and starts the flow at once. It returns the flow as a Cancellable,
 * except startAccountLogin, which returns true. currentLoginType is public and mutable.
 * LoginResponseTask and VisitorLoginTask read it through getCurrentLoginType to type new tokens
 * and to decide whether HasEmail_91 is required.
 */
package com.baidu.game.publish.base.account.task;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.autologin.AutoLoginRequest;
import com.baidu.game.publish.base.account.autologin.GuestLoginTask;
import com.baidu.game.publish.base.account.autologin.AccountIdLoginTask;
import com.baidu.game.publish.base.account.autologin.VisitorLoginTask;
import com.baidu.game.publish.base.operation.authenticate.realname.RealNameAuthInfo;
import com.baidu.game.publish.base.operation.authenticate.realname.RealNameAuthRequest;
import com.baidu.game.publish.base.request.flow.AsyncCallTask;
import com.baidu.game.publish.base.request.flow.Cancellable;
import com.baidu.game.publish.base.request.flow.LoginFlowTask;
import com.baidu.game.publish.base.request.flow.RequestCallbackTask;

import java.util.concurrent.Callable;

public class AccountTasks {

    /**
     * Starts as Constant.accountType. The parsers read it when a response arrives, so a change
     * affects login parses that happen afterwards.
     */
    public static int currentLoginType = Constant.accountType;

    public static int getCurrentLoginType() {
        return currentLoginType;
    }

    /**
     * Wraps a flow step in a LoginFlowTask without a RequestCallbackTask, so no ResultCallback is
     * involved.
     */
    public static <T> Cancellable startTask(Context context, AbstractLoginTask task) {
        LoginFlowTask loginTask = new LoginFlowTask(context, task);
        loginTask.start();
        return loginTask;
    }

    public static Cancellable startAutoLogin(Context context, String userName, AutoLoginToken autoLoginToken,
                                       ResultCallback<Object> callback) {
        // Logs in again with the saved token through the account id task, and the returned flow is
        // the handle for cancelling it.
        AccountIdLoginTask accountIdLoginTask = AccountIdLoginTask.createAccountIdLogin(context, userName,
                autoLoginToken);
        RequestCallbackTask<Object> realCallbackTask = new RequestCallbackTask<Object>(context, accountIdLoginTask,
                callback);
        LoginFlowTask loginTask = new LoginFlowTask(context, realCallbackTask);
        loginTask.start();
        return loginTask;
    }


    public static void fetchCurrentUser(final Context context, ResultCallback<AccountEntry> callback) {
        Callable<AccountEntry> task = new Callable<AccountEntry>() {
            @Override
            public AccountEntry call() throws Exception {
                return AccountManager.getInstance().loadEntry(context);
            }
        };
        // The callback is replaced by its MainThreadCallback wrapper before it is given to the
        // AsyncCallTask, so results pass through that wrapper.
        callback = MainThreadCallback.wrap(callback);
        AsyncCallTask<AccountEntry> asyncCallTask = new AsyncCallTask<AccountEntry>(task, callback);
        asyncCallTask.execute();
    }

    public static boolean removeUser(Context context) {
        return AccountManager.getInstance().removeUser(context);
    }

    /**
     * Always returns true; the result of the login only reaches the callback. The verifyFlag is
     * passed on to the request unchanged.
     */
    public static boolean startAccountLogin(Context context, String loginType, String loginData, int verifyFlag,
                                             ResultCallback<Object> callback) {
        AutoLoginRequest request = AutoLoginRequest.create(context, loginType, loginData);
        request.verifyFlag = verifyFlag;
        RequestCallbackTask<Object> callbackTask = new RequestCallbackTask<Object>(context, request, callback);
        LoginFlowTask task = new LoginFlowTask(context, callbackTask);
        task.start();
        return true;
    }

    public static Cancellable startVisitorLogin(Context context, ResultCallback<Object> callback) {
        // Visitor login takes no name or token, because the task builds the new token from the
        // response.
        VisitorLoginTask loginTask = VisitorLoginTask.createVisitorLogin(context);
        RequestCallbackTask<Object> callbackTask = new RequestCallbackTask<Object>(context, loginTask, callback);
        LoginFlowTask flowTask = new LoginFlowTask(context, callbackTask);
        flowTask.start();
        return flowTask;
    }


    public static Cancellable startGuestLogin(Context context, String userName, AutoLoginToken token,
                                               ResultCallback<Object> callback) {
        // The given token supplies the uid, the sign and the type for the guest request.
        GuestLoginTask loginTask = GuestLoginTask.createGuestLogin(context, userName, token);
        RequestCallbackTask<Object> callbackTask = new RequestCallbackTask<Object>(context, loginTask,
                callback);
        LoginFlowTask flowTask = new LoginFlowTask(context, callbackTask);
        flowTask.start();
        return flowTask;
    }

    public static Cancellable startAuthenticate(Context context, String realName, String idCard, int money,
                                             ResultCallback<RealNameAuthInfo> callback) {
        RealNameAuthRequest request = RealNameAuthRequest.create(context, realName, idCard);
        // money is set on the request after it is created, like verifyFlag in startAccountLogin,
        // and it is not checked here.
        request.money = money;
        RequestCallbackTask<RealNameAuthInfo> callbackTask = new RequestCallbackTask<RealNameAuthInfo>(context, request,
                callback);
        LoginFlowTask flowTask = new LoginFlowTask(context, callbackTask);
        flowTask.start();
        return flowTask;
    }

    /**
     * 检查是否已实名认证
     */
    public static boolean isAuthenticated() {
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        // With no current user the answer is false, without reading isVerified.
        if (loginUser == null) {
            return false;
        }
        return loginUser.isVerified();
    }

    public static boolean isSpecialLoginType() {
        // True only for these two type values. It reads the mutable static, so the result follows
        // later changes to currentLoginType.
        return currentLoginType == 2
                || currentLoginType == 4;
    }
}
