/*
 * Static entry point the game calls: it keeps the Application and Activity it is given, then hands
 * each login, payment, account and reporting request to PlatformFacade, with SessionManager
 * supplying the shared application context. initApplication must run before init, or init throws.
 * init fills the static activity and setting that loginAuto, loginLocal, changeAccount and
 * updateGameCharacter read later without taking them as arguments. Each login or change-account
 * call replaces the callback kept in its static field. gameExit ends in destroy, which tears the
 * session down.
 */
package com.baidu.game.publish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;
import com.baidu.game.publish.base.PlatformFacade;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.SessionManager;
import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.utils.SecurityUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: 百度统一sdk对外暴露的接口类.
 */
public class BDGameSDK {
	/**
	 * init时传入的activity，供自动登录、本地登录、切换账号等接口使用.
	 */
	private static Activity activity;
	
	/**
	 * 全局的BDGameSDKSetting变量.
	 */
	private static BDGameSDKSetting setting;

	/**
	 * 设备的oaid信息.
	 */
	public static String oaid = "";

	/**
	 * init时传入的回调接口.
	 */
	private static IResponse<Void> responser;

	/**
	 * 切换账号回调接口.
	 */
	private static IResponse<Void> changeAccountCallback;

	/**
	 * 登录回调接口.
	 */
	private static IResponse<Void> loginResponser;

    /**
     * Set only by initApplication, and checked by init so Application-level setup is known to have
     * run first.
     */
    private static boolean hasInitApplication;

    /**
     * Starts the session with the Application before any Activity exists, then sets up the
     * security helper with the same Application; it must be called before init.
     */
    public static void initApplication(Application application) {
        SessionManager.init(application);
        hasInitApplication = true;
        SecurityUtils.initSecurity(application);
    }

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> responser) {
        Context appContext = activity.getApplicationContext();
		BDGameSDK.activity = activity;
		BDGameSDK.setting = setting;
		BDGameSDK.responser= responser;
        // Stops with a RuntimeException before any SessionManager, OPHelper or reporting work when
        // initApplication was not called first.
        if (!hasInitApplication){
            throw new RuntimeException("please call initApplication method in you Application first");
        }
        SessionManager.getInstance().reportEvent(setting.getAppKey());
        // An application context already held by SessionManager is kept; the one taken from this
        // Activity fills in only when none is set.
        if (SessionManager.getInstance().getAppContext() == null){
            SessionManager.getInstance().setAppContext(appContext);
        }
		// OPHelper receives the same activity, setting and callback stored in the fields above.
		OPHelper.init(activity, setting, responser);
		// 测试/灰度模式
		PublishConfig.getInstance().setGrayMode(setting.isGrayMode());

        // Extra data for the init performance tag: device CUID and app id; a JSONException is only
        // printed, and the tag is still reported with whatever fields were put.
        JSONObject object = new JSONObject();
        try {
            object.put("CUID", DeviceUtils.getCuid(activity));
            object.put("AppId", setting.getAppID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //打点上报
        TagReporter.report(activity, PerformanceTag.create(1).setExtend(object));

        // The "InitBefore" preference makes this extra tag go out on the first init only; later
        // inits find the flag true and skip it.
        if (!PublishPreferences.getInstance(activity)
                .getBoolean("InitBefore")) {
            //记录是否是第一次执行init操作
            TagReporter.report(activity, PerformanceTag.create(73));
            PublishPreferences.getInstance(activity)
                    .putBoolean("InitBefore", true);
        }

	}

    /**
	 * 登录接口.
	 * @param activity
	 * @param responser
	 */
	public static void login(Activity activity, final IResponse<Void> responser) {
		// Only this login path records the "login" stat event; loginAuto and loginLocal do not.
		StatManager.getInstance(activity).recordEvent("login");
		BDGameSDK.loginResponser = responser;
		PlatformFacade.login(activity, responser);
	}

	/**
	 * 自动登录接口，使用init时传入的activity.
	 * @param responser
	 */
	public static void loginAuto(final IResponse<Void> responser) {
		// Uses the activity stored by init, so init must have run first.
		BDGameSDK.loginResponser = responser;
		PlatformFacade.loginQuick(activity, responser);
	}

	/**
	 * 本地登录接口，仅在WEAK_LINE模式下生效.
	 * @param responser
	 */
	public static void loginLocal(IResponse<Void> responser) {
		// Reads the setting stored by init; when the mode is not WEAK_LINE nothing happens at all
		// and the callback is never called.
		if (getSetting().getMode() != null && getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
            BDGameSDK.loginResponser = responser;
			PlatformFacade.loginLocal(activity, responser);
		}
	}

	/**
	 * 登出接口.
	 */
	public static void logout() {
		// Logs out with the session's application context rather than an Activity.
		PlatformFacade.logout(SessionManager.getInstance().getAppContext());
	}

	// 支付接口.
	public static boolean pay(Activity activity, PayOrderInfo payOrderInfo, String order, IResponse<PayOrderInfo> responser) {
		// The boolean is whatever PlatformFacade.pay returns; the order string is passed through
		// unchanged.
		return PlatformFacade.pay(activity, payOrderInfo, order, responser);
	}
	
	/**
	 * 获取登录的accessToken.
	 * @return
	 */
	public static String getLoginAccessToken() {
		return PlatformFacade.getAccessToken();
	}

	/**
	 * 获取登录用户id.
	 * @return
	 */
	public static String getLoginUid() {
		return PlatformFacade.getUserId();
	}

	/**
	 * 获取用户信息.
	 * @param context
	 * @return
	 */
	public static AccountInfo getLoginUser(Context context) {
		return PlatformFacade.getAccountInfo(context);
	}

	/**
	 * 获取本次init时设置的BDGameSDKSetting全局变量.
	 * @return
	 */
	public static BDGameSDKSetting getSetting() {
		// Null until init has run.
		return setting;
	}

	/**
	 * 退出游戏，确认退出后回调listener并销毁SDK.
	 * @param activity
	 * @param listener
	 */
	public static void gameExit(Activity activity, final OnGameExitListener listener) {
	    try {
	        // The listener runs before destroy, so the game's exit code runs while SDK state still
	        // exists; a null listener goes straight to destroy. An exception while showing the
	        // dialog is printed and swallowed, and no exit or destroy follows.
	        PlatformFacade.showExitDialog(activity, new BDExitListener() {
                @Override
                public void onExit() {
                    if (listener != null) {
                        listener.onGameExit();
                    }
                    destroy();
                }
            });
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}

	/**
	 * 判断是否已登录.
	 * @return
	 */
	public static boolean isLogined() {
		return PlatformFacade.isLoggedIn();
	}

	/**
	 * 销毁SDK内部状态.
	 */
	public static void destroy() {
		// Operation state is reset and the platform state released before the session is stopped.
		OPHelper.reset(SessionManager.getInstance().getAppContext());
        PlatformFacade.release(SessionManager.getInstance().getAppContext());
		SessionManager.getInstance().stop();
	}
	
	public static void setSessionInvalidListener(final IResponse<Void> responser) {
        PublishLogger.logNoticeWithTag("GameService", "setSessionInvalidListener client  native");
        // Only hands the callback to SessionManager as its passport response; nothing is invoked
        // here.
        SessionManager.getInstance().setPassportResponse(responser);
	}

	/**
	 *  设置切换账号回调.
	 *
	 * @param activity
	 * @param responser
	 */
	public static void setChangeAccountListener(Activity activity, IResponse<Void> responser) {

		// The same callback is kept for later changeAccount calls and registered with both
		// OPHelper and PlatformFacade.
		BDGameSDK.changeAccountCallback = responser;
		OPHelper.login(activity, responser);
		PlatformFacade.setChangeAccountListener(activity, responser);


	}

	/**
	 * 切换账号接口.
	 */
	public static void changeAccount() {
		// Uses the activity from init and the callback from setChangeAccountListener; before that
		// listener is set, the callback passed is null.
		PlatformFacade.changeAccount(activity, changeAccountCallback);
	}

	/**
	 * 已废弃，请使用checkGooglePay.
	 * @param activity
	 * @param responser
	 */
	@Deprecated
	public static void initGooglePay(Activity activity, IResponse<PayOrderInfo> responser) {
		checkGooglePay(activity, responser);
	}

	/**
	 * 检查Google Play支付.
	 * @param activity
	 * @param responser
	 */
	public static void checkGooglePay(Activity activity, IResponse<PayOrderInfo> responser) {
		PlatformFacade.checkGooglePay(activity, responser);
	}

	/**
	 * Returns the channel value PlatformFacade gives for the session's application context.
	 */
	public static String getAccountID() {
		return PlatformFacade.getChannel(SessionManager.getInstance().getAppContext());
	}

	/**
	 * 上报用户的oaid信息.
	 * @param oaid
	 */
	public static void setOAID(String oaid) {
		// Forwards to PlatformFacade only; the public static oaid field is not changed here.
		PlatformFacade.setOaid(oaid);
	}

    public static void onTag(String tag, Map<String, String> map) {
        PublishLogger.logNoticeWithTag("GameService", "onTag  native");
        // Tag and map are passed on as given, with the session's application context.
        PlatformFacade.trackEvent(SessionManager.getInstance().getAppContext(),
                tag,
                map);
    }

    //role
    public static void updateGameCharacter(Context context,
                                           String roleId, String roleName, String roleLevel,
                                           String serverId, String serversName, String vipLv,
                                           boolean type) throws Exception {
        // Reads the setting from init; the app id is turned into a String by concatenating "", and
        // PlatformFacade takes roleName before roleId and serversName before serverId, unlike this
        // method's own parameter order.
        PlatformFacade.reportRoleInfo(context, setting.getAppID() + "",
                roleName, roleId, serversName, serverId, roleLevel, vipLv, type);

    }

}
