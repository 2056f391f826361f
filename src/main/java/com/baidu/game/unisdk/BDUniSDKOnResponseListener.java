package com.baidu.game.unisdk;

/**
 * 对外的初始化回调, SDK内部的回调均对外,需要接入商做一次回传.
 */
public interface BDUniSDKOnResponseListener {
    /**
     * 初始化sdk回调
     * @param code
     * @param message
     */
    void onInitGameResponse(int code, String message);

    /**
     * 登录成功回调
     * @param code
     * @param message
     */
    void onLoginResponse(int code, String message);

    /**
     * 账户退出状态的回调
     * @param code
     * @param message
     */
    void onChangeAccountResponse(int code, String message);

    /**
     * session过期的回调
     */
    void onSessionInvalidListenerResponse();

    /**
     * 支付回调
     * @param code
     * @param message
     * @param rsaResultStr
     * @param extra
     */
    void onPayResponse(int code, String message, String rsaResultStr, String extra);

    /**
     * 游戏退出回调
     */
    void onGameExitResponse();

    /**
     * 处理未完成订单回调
     * @param code
     * @param message
     * @param rsaResultStr
     * @param orderId
     */
    void onDealLostOrderResponse(int code, String message, String rsaResultStr, String orderId);

}
