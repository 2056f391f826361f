/*
 * Holds process-wide static settings: server endpoint strings, retry and orientation state, and
 * flags read by reflection from a separate configuration class named
 * com.baidu.game.publish.Constant. Endpoint strings are built through url(). Once setServerOrigin
 * stores an origin, every later rebuild (resetCallUrls, resetRetryCount, setCashCallUrl) swaps the
 * scheme and host for that origin and keeps the default path. The flag getters read the
 * configuration class directly until loadReflectedConfig has run once. From then on they answer
 * from the cached "1"/"0" strings.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.utils.PublishLogger;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Locale;

public class Constant implements BackPressListener {

    public static BDPlatformSetting.PlatformDomain domainMode = BDPlatformSetting.PlatformDomain.DOMAIN_ONLINE;

    //域名重试次数计数
    public static int retryCount = 0;
    public static int screenOrientation = 0;//屏幕方向，由initSdk设置

    /**
     * Cached as "1" or "0" by loadReflectedConfig or the matching getter. It is null while unread,
     * which the getters treat as false once configLoaded is set.
     */
    private  static String splashFlag;
    private  static String loginCheckFlag;
    private  static String payCheckFlag;
    public static String cpVersion;

    //设备的oaid信息
    public static String oaid;

    public static BDGameSDKSetting.SDKMode sdkMode;

    //默认语言
    public static final Locale defaultLocale = Locale.US;

    public static String buildId = "7ca8543e80";

    /**
     * 业务线配置
     */
    public static int accountType = 0;//业务线为0时置为-1，否则照常读取

    //postUrl for datacollect
    public static String dataCallUrl = "https://sdk-gateway.example/data/game/call";
    public static String operationCallUrl = "https://gateway.example/op/game/call";
    /**
     * volatile, so a value written by a setter on one thread is seen by reads on other threads;
     * the data and operation URLs have no such marking.
     */
    public static volatile String unionCallUrl = "https://sdk-gateway.example/union/game/call";
    public static volatile String cashCallUrl = "https://sdk-gateway.example/cash/game/call";

    //set unionCallUrl
    public static void setUnionCallUrl(String value){
        unionCallUrl = value;
    }

    public static void setCashCallUrl(boolean ret){
        if (ret){
            cashCallUrl = url("https://sdk-gateway.example/cash/game/call");
        }else{
            cashCallUrl = url("https://sdk-gateway.example/cash/game/call");
        }

    }

    //重置重试计数并恢复默认地址
    public static void resetRetryCount(){
        // Zeroing the counter also rebuilds the union and cash URLs, so any server origin set
        // earlier is applied again rather than lost.
        retryCount = 0;
        resetCallUrls();
    }

    /**
     * 反射加载配置
     */
    public static void loadReflectedConfig() {
        // The reflection runs at most once per process, because configLoaded is only ever set to
        // true in this class.
        if (configLoaded){
            return;
        }
        Field field = null;
        Class<?> cls = null;
        try {
            cls = Class.forName("com.baidu.game.publish.Constant");
            try {
                field = Class.forName("com.baidu.game.publish.Constant").getDeclaredField("ACCOUNT_TYPE");
                // Example: ACCOUNT_TYPE 0 becomes -1 and ACCOUNT_TYPE 3 stays 3. A missing field
                // leaves accountType at its prior value.
                boolean flag = field.getInt(field) == 0;//如果值为0，直接设置为-1，标记为已读取
                if (flag) accountType = -1;
                else accountType = field.getInt(field);
                PublishLogger.logWarn("\u5f53\u524d\u4e1a\u52a1\u7ebf-> " + accountType);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Each flag is read in its own try, so a missing or inaccessible field skips only that
            // flag and the remaining ones are still read.
            try {
                field = cls.getDeclaredField("IS_SHOW_SPLASH");
                splashFlag = field.getBoolean(field) ? "1":"0";
                PublishLogger.logWarn("\u662f\u5426\u663e\u793a\u5f00\u5c4f: " + splashFlag);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                field = cls.getDeclaredField("IS_LOGIN_CHECK_AUTHENTICATE");
                loginCheckFlag = field.getBoolean(field) ? "1":"0";
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                field = cls.getDeclaredField("IS_PAY_CHECK_AUTHENTICATE");
                payCheckFlag = field.getBoolean(field) ? "1":"0";
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Set even when the class or a field was missing, so later getter calls stop retrying
        // reflection and report false for any flag left null.
        configLoaded = true;
    }

    /**
     * Before loadReflectedConfig, reads IS_LOGIN_CHECK_AUTHENTICATE on every call and refreshes
     * the cache without setting configLoaded, and any reflection failure yields false. Afterwards
     * it only compares the cached flag with "1".
     */
    public static boolean isLoginCheckAuthenticate(){
        boolean ret= false;
        if(!configLoaded) {
            Class<?> cls = null;
            try {
                cls = Class.forName("com.baidu.game.publish.Constant");
                Field field = cls.getDeclaredField("IS_LOGIN_CHECK_AUTHENTICATE");
                ret = field.getBoolean(field);
                loginCheckFlag = ret ? "1":"0";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else {
            ret = "1".equals(loginCheckFlag);
        }
        return ret;
    }

    /**
     * Same two-phase lookup as isLoginCheckAuthenticate, for IS_PAY_CHECK_AUTHENTICATE.
     */
    public static boolean isPayCheckAuthenticate(){
        boolean ret = false;
        if(!configLoaded) {
            Class<?> cls = null;
            try {
                cls = Class.forName("com.baidu.game.publish.Constant");
                Field field = null;

                    field = cls.getDeclaredField("IS_PAY_CHECK_AUTHENTICATE");
                    ret = field.getBoolean(field);
                    payCheckFlag = ret ? "1":"0";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            ret = "1".equals(payCheckFlag);
        }
        return ret;
    }

    /**
     * Same two-phase lookup for IS_SHOW_SPLASH; a missing class or field gives false.
     */
    public static boolean isSplashShown(){
        boolean ret = false;
        if (!configLoaded) {
            Class<?> cls = null;
            try {
                cls = Class.forName("com.baidu.game.publish.Constant");
                Field field = null;
                    field = cls.getDeclaredField("IS_SHOW_SPLASH");
                    ret = field.getBoolean(field);
                    splashFlag = ret ? "1" : "0";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ret = "1".equals(splashFlag);
        }
        return ret;
    }

    /**
     * Rebuilds only the union and cash URLs; dataCallUrl and operationCallUrl are not touched
     * here.
     */
    public static void resetCallUrls(){
         unionCallUrl = url("https://sdk-gateway.example/union/game/call");
        cashCallUrl = url("https://sdk-gateway.example/cash/game/call");
    }

    private static String serverOrigin;

    /**
     * Points every server URL at origin ("http://host:port") with the path of its default; null
     * restores the defaults. resetCallUrls keeps it.
     */
    public static void setServerOrigin(String origin) {
        serverOrigin = origin;
        // The data and operation URLs are rebuilt only in this method within this class, so a
        // later resetCallUrls does not revert them.
        dataCallUrl = url("https://sdk-gateway.example/data/game/call");
        operationCallUrl = url("https://gateway.example/op/game/call");
        resetCallUrls();
    }

    private static String url(String defaultUrl) {
        return serverOrigin == null ? defaultUrl : serverOrigin + URI.create(defaultUrl).getPath();
    }

    private Constant() {
    }

    /**
     * Declared after its first use in source order, but as a static field it is set to false
     * during class initialization, before any static method runs.
     */
    private static boolean configLoaded = false;
}
