/*
 * Static entry point the game calls for init, login, account change, payment, event reporting and
 * account queries. Most methods forward to the RateLimitedPlatform singleton, so login, account
 * change, pay, Google pay check and exit calls made less than 1 s after the previous one of their
 * kind are dropped. Callers' IResponse objects are wrapped in private ResultCallback adapters that
 * translate platform result codes into ResultCode values. Successful logins and account changes do
 * not answer the response directly; they hand it to OPHelper.loadSuspendWindowWithCallback.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginStateListener;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public final class PlatformFacade {

    /**
     * Used by checkGooglePay. Platform code 0 becomes PAY_CHECK_SUCCESS and any other code
     * PAY_CHECK_FAIL, with message and order passed through; a null response drops the result.
     */
    private static  class PayResultAdapter implements ResultCallback<PayOrderInfo>{
        private IResponse<PayOrderInfo> response;
        private PayResultAdapter(IResponse<PayOrderInfo> response)
        {
            this.response = response;
        }
        public static PayResultAdapter of(IResponse<PayOrderInfo> response)
        {
            return new PayResultAdapter(response);
        }

        @Override
        public void onCallback(int code, String message, PayOrderInfo info) {
            if(null != response){
                if (code != 0) {
                    response.onResponse(ResultCode.PAY_CHECK_FAIL, message, info);
                } else {
                    response.onResponse(ResultCode.PAY_CHECK_SUCCESS, message, info);
                }
            }
        }
    }

    /**
     * Used by login, loginQuick and loginLocal. Code 0 continues to the suspend window, -1002
     * becomes LOGIN_CANCEL and -1001 becomes LOGIN_FAIL; any other code is ignored, so the
     * response is never called for it.
     */
    private static class LoginCallback implements ResultCallback<Void>
    {
        private Context context;
        private IResponse<Void> response;
        private LoginCallback(Context context,IResponse<Void> response)
        {
            this.response = response;
            this.context = context;
        }
        public static LoginCallback of(Context context,IResponse<Void> response)
        {
            return new LoginCallback(context,response);
        }

        private void onLoginCancel(String msg)
        {
            if(null != response)
            {
                response.onResponse(ResultCode.LOGIN_CANCEL, msg, null);
            }
        }

        private void onLoginFail(String msg)
        {
            if(null != response)
            {
                response.onResponse(ResultCode.LOGIN_FAIL, msg, null);
            }
        }


        private void onLoginSuccess(String msg)
        {
            // The success message is not forwarded; the context and response go to OPHelper, which
            // is left to answer the caller.
            OPHelper.loadSuspendWindowWithCallback(context, response);
        }

        @Override
        public void onCallback(int code, String message, Void data) {
            if(code == 0) {
                onLoginSuccess(message);
            }
            else if(code == -1002)
            {
                onLoginCancel(message);
            }
            else if(code == -1001){
                onLoginFail(message);
            }

        }
    }

    /**
     * Used by changeAccount with mode 1. Unlike LoginCallback, only 0 and -1001 are matched
     * exactly; every other code, not just -1002, goes to onCancel.
     */
    private static class LoginResultCallback implements ResultCallback<Void>
    {
        /**
         * Chooses how onCancel reports; values other than 1 and 2 make a cancel produce no
         * response at all.
         */
        private int mode;
        private Context context;
        private IResponse<Void> response;
        private LoginResultCallback(Context context, int mode, IResponse<Void> response)
        {
            this.response = response;
            this.context = context;
            this.mode = mode;
        }
        public static LoginResultCallback of(Context context, int mode, IResponse<Void> response)
        {
            return new LoginResultCallback(context, mode, response);
        }

        private void onSuccess()
        {
            OPHelper.loadSuspendWindowWithCallback(context, response);
        }


        private void onCancel(String message)
        {
            // With mode 1, a cancel is reported as LOGIN_CANCEL. With mode 2, the user is logged
            // out and the cancel is reported as LOGIN_FAIL with a localized message.
            if(mode == 1){
                if(null != response) {
                    response.onResponse(ResultCode.LOGIN_CANCEL, message, null);
                }
            }
            else if(mode == 2)
            {
                // Logout runs before the response, so the caller receives LOGIN_FAIL with the user
                // already logged out.
                logout(context);
                if(null != response){
                    response.onResponse(ResultCode.LOGIN_FAIL, StringUtils.getStringSafe(context, "bdp_game_login_user_cancel"), null);
                }
            }
        }

        private void onFailure(String message)
        {
            if(null != response) {
                response.onResponse(ResultCode.LOGIN_FAIL, message, null);
            }
        }


        @Override
        public void onCallback(int code, String message, Void data) {
            // Exceptions from the response, logout or OPHelper are printed here and do not reach
            // the platform that invoked the callback.
            try {
                PublishLogger.logNoticeWithTag("Changer", "onCallback arg0 :" + code);
                if (code == 0) {
                    onSuccess();
                } else if (code == -1001) {
                    onFailure(message);
                } else {
                    onCancel(message);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs after a guest upgrade started by pay; extraInfo holds the cuid argument of pay. On code
     * 0 the original order is paid through RateLimitedPlatform.pay, so the 1 s pay limit applies
     * and its boolean result is not used. Any other code reports PAY_CANCEL with the original
     * order.
     */
    private static class PayAfterChangeCallback implements ResultCallback<Void>{
        private IResponse<PayOrderInfo> response;
        private Context context;
        private String extraInfo;
        private PayOrderInfo orderInfo;

        PayAfterChangeCallback(Context context, PayOrderInfo orderInfo, String extraInfo, IResponse<PayOrderInfo> response) {
            this.context = context;
            this.orderInfo = orderInfo;
            this.extraInfo = extraInfo;
            this.response = response;
        }

        @Override
        public void onCallback(int code, String message, Void data) {
            if (code == 0) {
                RateLimitedPlatform.getInstance().pay(context, orderInfo,extraInfo, PayStatusAdapter.of(response));
            } else {
                if(null!=response){
                    if(null!=response){
                        response.onResponse(ResultCode.PAY_CANCEL, message, orderInfo);
                    }
                }
            }
        }
    }




    /**
     * Registered by setChangeAccountListener. Code 0 goes to the suspend window with the stored
     * activity and response. Any other code reaches onChangeFailed, whose body is empty, so the
     * response hears nothing.
     */
    private static class ChangeAccountCallback implements ResultCallback<Void>{
        private IResponse<Void> response;
        private Activity activity;
        private ChangeAccountCallback(Activity activity, IResponse<Void> response)
        {
            this.activity = activity;
            this.response = response;
        }

        public static ChangeAccountCallback of(Activity activity,IResponse<Void> response)
        {
            return new ChangeAccountCallback(activity,response);
        }

        private void onChangeSuccess()
        {

            OPHelper.loadSuspendWindowWithCallback(activity,response);
        }

        private void onChangeFailed(String message)
        {

        }

        @Override
        public void onCallback(int code, String message, Void data)
        {
            PublishLogger.logNoticeWithTag("Changer", "onCallback arg0 :" + code);
            if(code== 0)
            {
                onChangeSuccess();
            }else
            {
                onChangeFailed(message);
            }
        }
    }



    /**
     * Used for pay results, both for a direct payment and for one made after a guest upgrade.
     */
    private static class PayStatusAdapter implements ResultCallback<PayOrderInfo>
    {

        private IResponse<PayOrderInfo> response;
        private PayStatusAdapter(IResponse<PayOrderInfo> response)
        {
            this.response = response;
        }
        public static PayStatusAdapter of(IResponse<PayOrderInfo> response)
        {
            return new PayStatusAdapter(response);
        }
        @Override
        public void onCallback(int code, String message, PayOrderInfo info)
        {

            if(null != response){
                // 平台支付结果码转换为对外结果码
                switch (code)
                {
                    case 0:
                        response.onResponse(ResultCode.PAY_SUCCESS, message, info);
                        break;
                    case -3001:
                        response.onResponse(ResultCode.PAY_CANCEL, message, info);
                        break;
                    case -3002:
                        response.onResponse(ResultCode.PAY_FAIL, message, info);
                        break;
                    // Any code other than 0, -3001 and -3002 reports PAY_SUBMIT_ORDER; for
                    // example, platform code -3005 reaches the caller as -32.
                    default:
                        response.onResponse(ResultCode.PAY_SUBMIT_ORDER, message, info);
                        break;
                }
            }
        }
    }

    /**
     * The channel id is hard-coded and not taken from the game settings. Any domain other than
     * DEBUG maps to ONLINE. Screen type is 1 for portrait and 0 otherwise.
     */
    private static BDPlatformSetting buildPlatformSetting(BDGameSDKSetting gameSDKSetting)
    {
        BDPlatformSetting platformSetting = new BDPlatformSetting();
        platformSetting.setAppId(gameSDKSetting.getAppID());
        platformSetting.setAppKey(gameSDKSetting.getAppKey());
        platformSetting.setMode(gameSDKSetting.getMode());
        // The game type is read from AccountTasks when the settings are built, that is, during
        // initSdk.
        platformSetting.setGameType(AccountTasks.getCurrentLoginType());
        platformSetting.setChannelId("90001");
        // Calling equals on the enum constant means a null domain or orientation in the game
        // settings falls into the else branch instead of throwing.
        if(BDGameSDKSetting.Domain.DEBUG.equals(gameSDKSetting.getDomain()))
        {
            platformSetting.setDomain(BDPlatformSetting.PlatformDomain.DOMAIN_DEBUG);
        }else
        {
            platformSetting.setDomain(BDPlatformSetting.PlatformDomain.DOMAIN_ONLINE);
        }


        if(BDGameSDKSetting.Orientation.PORTRAIT.equals(gameSDKSetting.getOrientation()))
        {
            platformSetting.setScreenType(BDPlatformSetting.VERTICAL_SCREEN);
        }else
        {
            platformSetting.setScreenType(BDPlatformSetting.HORIZONTAL_SCREEN);

        }
        return platformSetting;
    }

    /**
     * Adapts platform user events to PassportListener. setActive(false) clears the platform's
     * listener.
     */
    public static class UserStateListener implements SessionCallback,LoginStateListener
    {
        private Context context;
        private PassportListener listener;
        public UserStateListener(Context context, PassportListener listener)
        {
            this.context = context;
            this.listener = listener;
        }
        @Override
        public void onLoginInvalid(Context context, String message) {
            // The platform-supplied context and this adapter are passed on; the stored context is
            // used only by close.
            if(null != listener) {
                listener.onSessionEvent(context, this);
            }
        }

        @Override
        public void setActive(boolean active) {
            if(active){
                RateLimitedPlatform.getInstance().setUserListener(this);
            }else{
                RateLimitedPlatform.getInstance().setUserListener(null);
            }
        }

        @Override
        public void close() {
            // Calls the same PlatformService.release as the facade's release method.
            RateLimitedPlatform.getInstance().releaseResources(context);
        }

        @Override
        public String getMessage() {
            return "BDPlatform";
        }
    }

    /**
     * 获取登录的accessToken
     * @return
     */
    public static String getAccessToken(){
        return RateLimitedPlatform.getInstance().getAccessToken();
    }



    /**
     * 退出游戏
     * @param listener
     */
    public static void showExitDialog(Activity activity , BDExitListener listener){
        // A second call within 1 s of the last accepted one is dropped without notifying the
        // listener.
        RateLimitedPlatform.getInstance().showExitDialog(activity,listener);
    }

    public static void changeAccount(Activity activity,IResponse<Void> response){
        // Mode 1 reports a cancel as LOGIN_CANCEL. A call within 1 s of the previous account
        // change is dropped and the response is never called.
        RateLimitedPlatform.getInstance().changeAccount(activity,LoginResultCallback.of(activity,1,response));
    }

    /**
     * 初始化(Application)
     *
     * @param application
     */
    public static void initApplication(Application application) {
        RateLimitedPlatform.getInstance().initApplication(application);
    }

    /**
     * 释放
     **/
    public static void release(Context context) {
        RateLimitedPlatform.getInstance().release(context);
    }


    /**
     * 打点上报
     *
     * @param tagId
     */
    public static void reportEvent(Context ctx, int tagId) {
        RateLimitedPlatform.getInstance().reportEvent(ctx, tagId);
    }

    /**
     * 初始化SDK
     * @param context
     * @param gameSDKSetting
     */
    public static void initSdk(Context context, BDGameSDKSetting gameSDKSetting) {
        // The version is logged before the settings are converted and handed to the platform.
        PublishLogger.logNoticeWithTag("OPlatform","Version: "+RateLimitedPlatform.getInstance().getVersion());
        RateLimitedPlatform.getInstance().initSdk(context, buildPlatformSetting(gameSDKSetting));
    }

    /**
     * 登录
     *
     * @param context
     */

    public static void login(Context context, IResponse<Void> response) {
        // Shares the 1 s login limit with loginQuick and loginLocal; a dropped call never answers
        // the response.
        RateLimitedPlatform.getInstance().login(context, LoginCallback.of(context,response));
    }

    /**
     * Builds one role record and reports it as performance tag 101, with the account id read from
     * the platform at call time. JSONObject.put can throw JSONException, which reaches the caller
     * through the throws clause.
     */
    public static void reportRoleInfo(Context context, String appId, String roleName, String roleId,String serverName,String serverId ,String roleLevel, String vipLevel, boolean reportType) throws Exception {
        String userId = PlatformFacade.getUserId();
        JSONObject params = new JSONObject();
        params.put("app_id", appId);//应用id
        params.put("account_id", userId);

        params.put("game_region", serverName);//服务器，游戏设置
        params.put("game_region_id", serverId);//服务器id，游戏设置
        params.put("game_role_name", roleName);//角色名，游戏设置
        params.put("game_role_id", roleId);//角色id，游戏设置
        params.put("game_role_level", roleLevel);//角色等级，游戏设置
        params.put("game_vip", vipLevel);//vip等级，游戏设置

        if(reportType) {
            params.put("type", "3");
        } else {
            params.put("type", "5");
        }

        // A new formatter is created per call; with the default time zone and locale it stamps
        // local wall-clock time to the second.
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        params.put("create_time", datetime);
        params.put("cuid", DeviceUtils.getCuid(context));
        params.put("channel", StatManager.getInstance(context).channel);
        TagReporter.report(context, PerformanceTag.create(101).setExtend(params));

    }
    /**
     * paramsMap must not be null, since isEmpty is called on it outside any try. An empty id or
     * map is only logged and nothing is sent.
     */
    public static void trackEvent(Context context, String eventId, Map<String, String> paramsMap) {
        if(!TextUtils.isEmpty(eventId)&&(!paramsMap.isEmpty())&&(paramsMap.size()!=0) ) {
            try {
                // The map's entries become the properties object, which RateLimitedPlatform wraps
                // together with the event id.
                JSONObject params = new JSONObject(paramsMap);
                RateLimitedPlatform.getInstance().trackEvent(context, eventId, params);
            }
            catch (Exception e) {
                PublishLogger.logErrorWithCause("bdp_ontag","Exception: eventId or map is error",e);
            }
        } else {
            try {
                // The exception is thrown and caught at once only so that the error log carries a
                // stack trace.
                throw new Exception();
            }
            catch (Exception e) {
                PublishLogger.logErrorWithCause("bdp_ontag","Exception: eventId or map is empty",e);
            }
        }
    }

    /**
     * 是否自动登录
     *
     * @param context
     * @param enabled
     */
    public static void setAutoLoginEnabled(Context context, boolean enabled) {
        RateLimitedPlatform.getInstance().setAutoLoginEnabled(context, enabled);
    }

    /**
     * 设备的oaid信息
     * @param oaid
     */
    public static void setOaid(String oaid){
        // Only writes the shared static Constant.oaid; the platform is not called.
        Constant.oaid = oaid;
    }



    /**
     * Returns true as soon as a guest upgrade is started, before any payment happens, and the real
     * outcome then arrives through the response. Otherwise it returns the platform's result, which
     * is false when the call falls within 1 s of the previous pay.
     */
    public static boolean pay(
            Activity activity, PayOrderInfo orderInfo, String cuid,IResponse<PayOrderInfo> response) {
        BDPlatformUser user = RateLimitedPlatform.getInstance().getUser(activity);
        // A guest must upgrade first only when the allow-guest-pay setting is exactly "0" and a
        // user object exists; a null user pays directly.
        if(PublishConfig.getInstance().getAllowGuestPay().equals("0")&&null!=user&&user.isGuest()){
            //需要先切换账号
            RateLimitedPlatform.getInstance().upgradeGuestIfNeeded(activity,new PayAfterChangeCallback(activity,orderInfo,cuid,response),3);
            return true;
        }
        return RateLimitedPlatform.getInstance().pay(activity, orderInfo, cuid, PayStatusAdapter.of(response));
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public static String getUserId() {
        return RateLimitedPlatform.getInstance().getUserId();
    }

    public static void checkGooglePay(Activity context,IResponse<PayOrderInfo> response){
        RateLimitedPlatform.getInstance().checkGooglePay(context,PayResultAdapter.of(response));
    }


    /**
     * 获取渠道号
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        return RateLimitedPlatform.getInstance().getChannel(context);
    }

    /**
     * 快速登录
     *
     * @param context
     */
    public static void loginQuick(Context context,IResponse<Void> response) {
        // Goes to the platform's guest login and shares the 1 s login limit.
        RateLimitedPlatform.getInstance().loginQuick(context, LoginCallback.of(context,response));
    }

    public static boolean isLoggedIn() {
        return RateLimitedPlatform.getInstance().isLoggedIn();
    }


    /**
     * Registers the callback only. It does not start the account change itself.
     */
    public static void setChangeAccountListener(Activity context,IResponse<Void> response){
        RateLimitedPlatform.getInstance().setAccountSwitchCallback(ChangeAccountCallback.of(context,response));
    }

    /**
     * 获取帐号信息
     *
     * @param context
     * @return
     */
    public static  AccountInfo getAccountInfo(Context context) {
        return RateLimitedPlatform.getInstance().getAccountInfo(context);
    }

    public static void logout(Context context)
    {
        // Also called by LoginResultCallback when a mode 2 cancel logs the user out.
        RateLimitedPlatform.getInstance().logout(context);
    }

    public static void loginLocal(Context context,IResponse<Void> response) {
        // Goes to the platform's startLoginLocal and shares the 1 s login limit.
        RateLimitedPlatform.getInstance().loginLocal(context,LoginCallback.of(context,response));
    }

    /**
     * @param context -
     * @return
     */
    public static boolean isAuthenticated(Context context) {
        // Answers with PlatformService.isReady.
        return RateLimitedPlatform.getInstance().isAuthenticated(context);
    }



}
