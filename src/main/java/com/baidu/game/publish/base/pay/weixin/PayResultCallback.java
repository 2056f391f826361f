/*
 * Receives a payment outcome as a result code and message, as PayWebDialog reports it.
 */
package com.baidu.game.publish.base.pay.weixin;

public interface PayResultCallback {
    void onResult(int resultCode,String msg);
}
