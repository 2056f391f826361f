/*
 * Passes a lost-order result to the listener, taking the product id and cooperator order serial
 * from the PayOrderInfo the SDK returns.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

public class LostOrderHandler implements ResultCallback<PayOrderInfo> {

    /**
     * Static, so one listener is shared by every instance; the callback is dropped while it is
     * null.
     */
    private static BDUniSDKOnResponseListener listener;

    public LostOrderHandler(Context mContext) {

    }
    @Override
    public void onCallback(int resultCode, String resultDesc, PayOrderInfo extraData) {
        if (listener != null) {
            listener.onDealLostOrderResponse(resultCode, resultDesc, extraData.getProductId(), extraData.getCooperatorOrderSerial());
        }
    }

    public void setListener(BDUniSDKOnResponseListener listener) {
        this.listener = listener;
    }
}
