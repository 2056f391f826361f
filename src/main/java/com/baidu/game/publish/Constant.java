package com.baidu.game.publish;

/**
 * Constant.
 * 配置开关
 */
public class Constant {

    /**
     * 控制登录是否添加鉴权.true 添加鉴权,false取消鉴权
     */
    public static final boolean IS_LOGIN_CHECK_AUTHENTICATE = false;

    /**
     * 控制支付是否添加鉴权.true 添加鉴权,false取消鉴权
     */
    public static final boolean IS_PAY_CHECK_AUTHENTICATE = false;

    /**
     * 是否显示Splash.
     */
    public static final boolean IS_SHOW_SPLASH = true;

    /**
     * 账号类型.
     */
    public static final int ACCOUNT_TYPE = 4;
}
