/*
 * Requests the guest and app configuration and applies it to the PublishConfig singleton.
 * buildRequestBody reads the stored guest flag and saved login user to decide whether to send
 * guest first-login fields, and always adds the preferred account type. On a zero result code,
 * parseResult copies each optional config section into PublishConfig. It then stores a serialized
 * snapshot of that singleton in preferences and passes the whole body on to the account login
 * manager for guest login handling.
 */
package com.baidu.game.publish.base.init;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.account.AccountLoginManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.ByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestConfigRequest extends ProtocolCoder<Void> {

    /**
     * Builds a fresh request bound to the shared ProtocolContext singleton and the union URL, with
     * encryption type 4 and action code 0 fixed here rather than by callers.
     */
    public static GuestConfigRequest newInstance(Context context) {
        GuestConfigRequest request = new GuestConfigRequest(context, Constant.unionCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setActionCode((short) 0);
        return request;
    }

    private GuestConfigRequest(Context context, String defaultPath, ProtocolContext pc) {
        super(context, defaultPath, pc);
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext pc)
            throws JSONException {
        JSONObject body = new JSONObject();
        PublishPreferences prefs = PublishPreferences.getInstance(getAppContext());
        // Reads the persisted nativeGuest flag; when it is false no stored user is loaded and only
        // accountTypePrefer is sent.
        boolean isNativeGuest = prefs.getBoolean("nativeGuest");
        // Guest first-login fields are sent only for a native guest whose cpId is set (its uid is
        // the same local id).
        if(isNativeGuest) {
        	LoginUser loginUser = LoginUser.load(getAppContext());
        	if(loginUser != null && loginUser.isGuest()) {
        		String cpId = loginUser.getCpId();
        		String userName = loginUser.getUserName();
        		if(!TextUtils.isEmpty(cpId)) {
        			body.put("isGuestFirstLogin", "true");
        			body.put("cpId", cpId);
        			// With a null userName, org.json drops the key instead of storing null, so the
        			// body then carries only isGuestFirstLogin and cpId.
        			body.put("userName", userName);
        		}
        	}
        }

        // Sent in every request as the string form of the current login type, so a type of 2 goes
        // out as "2".
        body.put("accountTypePrefer", String.valueOf(AccountTasks.getCurrentLoginType()));
        return body;
    }

    /**
     * Always returns true; on a non-zero result code nothing is read or saved beyond what the base
     * class does. Every section below is optional, and a missing one leaves the earlier
     * PublishConfig values in place.
     */
    @Override
    protected boolean parseResult(ProtocolContext pc, int resultCode, ResponseHolder<String, Void> holder, JSONObject body) {
        super.parseResult(pc, resultCode, holder, body);
        if (resultCode == 0) {
            //get constant configuration setting
            JSONObject sdk_guest_config = body.optJSONObject("sdk_guest_config");
            if (null != sdk_guest_config) {
                String showLoginDefault = JsonUtils.optString(sdk_guest_config, "show_login_default");
                String supportGuest = JsonUtils.optString(sdk_guest_config, "support_guest");
                String registDefault = JsonUtils.optString(sdk_guest_config, "regist_default");
                String upgradeDefault = JsonUtils.optString(sdk_guest_config, "upgrade_default");
                String allowGuestPay = JsonUtils.optString(sdk_guest_config, "allow_guest_pay");
                String dontNeedNotifyCp = JsonUtils.optString(sdk_guest_config, "dont_need_notify_cp");
                String grayMode = JsonUtils.optString(sdk_guest_config, "gray_mode");
                
                // Gray mode is on only for the exact string "1"; any other value turns it off.
                PublishConfig.getInstance().setGrayMode("1".equals(grayMode));
                
                // The remaining flags are stored as raw strings, leaving their meaning to the
                // readers of PublishConfig.
                PublishConfig.getInstance().setShowLoginDefault(showLoginDefault);
                PublishConfig.getInstance().setSupportGuest(supportGuest);
                PublishConfig.getInstance().setRegistDefault(registDefault);
                PublishConfig.getInstance().setUpgradeDefault(upgradeDefault);
                PublishConfig.getInstance().setAllowGuestPay(allowGuestPay);
                PublishConfig.getInstance().setDontNeedNotifyCp(dontNeedNotifyCp);
            }
            // Per-platform third-party login and tracking keys sit under appSdkConfig.android.
            // Each provider block is read on its own, so one missing provider does not stop the
            // others from being set.
            JSONObject appSdkConfig = body.optJSONObject("appSdkConfig");
            if (null != appSdkConfig) {
                JSONObject android = appSdkConfig.optJSONObject("android");
                if (null != android) {
                    JSONObject google = android.optJSONObject("google");
                    if (null != google) {
                        String googleClientId = JsonUtils.optString(google, "clientId");
                        PublishConfig.getInstance().setGoogleClientId(googleClientId);
                    }
                    
                    JSONObject line = android.optJSONObject("line");
                    if (null != line) {
                        String lineChannelId = JsonUtils.optString(line, "channelId");
                        PublishConfig.getInstance().setLineChannelId(lineChannelId);
                    }
                    JSONObject appsflyer = android.optJSONObject("appsflyer");
                    if (null != appsflyer) {
                        String appsFlyerDevKey = JsonUtils.optString(appsflyer, "appsFlyerDevKey");
                        PublishConfig.getInstance().setAppsFlyerDevKey(appsFlyerDevKey);
                    }
                    JSONObject qq = android.optJSONObject("qq");
                    if (null != qq) {
                        String qqAppId = JsonUtils.optString(qq, "clientId");
                        PublishConfig.getInstance().setQqAppId(qqAppId);
                        String qqAppSecret = JsonUtils.optString(qq, "clientSecret");
                        PublishConfig.getInstance().setQqAppSecret(qqAppSecret);
                    }
                    JSONObject wechat = android.optJSONObject("wechat");
                    if (null != wechat) {
                        String weChatAppId = JsonUtils.optString(wechat, "appid");
                        PublishConfig.getInstance().setWeChatAppId(weChatAppId);
                        String weChatAppSecret = JsonUtils.optString(wechat, "secret");
                        PublishConfig.getInstance().setWeChatAppSecret(weChatAppSecret);
                    }
                }
            }
            // Only the Android entry of loginList is kept, as a raw string.
            JSONObject loginList=body.optJSONObject("loginList");
            if(loginList!=null){
            	String androidLogins = JsonUtils.optString(loginList, "android");
            	PublishConfig.getInstance().setLoginList(androidLogins);
            }
            // Runs after all the setters above so the saved snapshot holds the values just parsed.
            saveConstantSetting();
            // The full response body, not just the config sections, goes to the guest login
            // handling.
            saveSettings(body);
        }
        return true;
    }

    /**
     * save body
     * @param body
     */
    private void saveSettings(JSONObject body) {
        AccountLoginManager.handleGuestLoginResult(getAppContext(), body);
    }
    
    /**
     * 保存常量配置
     */
    private void saveConstantSetting() {
        if (null != PublishConfig.getInstance()) {
            //将配置信息转换为字符串保存
        	 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        	 try {
	             // The snapshot uses Java serialization of the whole singleton, so PublishConfig
	             // and every field it holds must be serializable. Otherwise writeObject throws an
	             // IOException, which is caught below, and nothing is stored.
	             ObjectOutputStream oos = new ObjectOutputStream(baos);
	             oos.writeObject(PublishConfig.getInstance());
	             byte[] configBytes = baos.toByteArray();
	             // The serialized bytes pass through ByteEncoder and are kept as a string under
	             // the ConstantSetting preference key.
	             String encodedConfig = new String(ByteEncoder.encode(configBytes));
	             PublishPreferences.getInstance(getAppContext()).putString("ConstantSetting", encodedConfig);
	             baos.close();
	             oos.close();
        	}catch(IOException e) {
        	    e.printStackTrace();
        	}
        }
    }
}
