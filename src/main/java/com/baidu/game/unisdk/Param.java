/*
 * Constant identifier and key strings, exposed as implicit public static final interface fields.
 */
package com.baidu.game.unisdk;

public interface Param {
    String APPID="YOUR_APP_ID";
    String IronSource_APPKEY = "YOUR_IRONSOURCE_APP_KEY";
    String GameAnalytics_GAMEKEY = "YOUR_GAMEANALYTICS_GAME_KEY";
    String GameAnalytics_SECRETKEY = "YOUR_GAMEANALYTICS_SECRET_KEY";
    String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
}
