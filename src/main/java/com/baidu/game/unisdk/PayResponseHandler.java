/*
 * Forwards a payment result to the listener, with the product id and cooperator order serial read
 * from the PayOrderInfo the SDK returns.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

public class PayResponseHandler implements IResponse<PayOrderInfo> {

    /**
     * Static, so the latest setListener call on any instance decides where every instance reports.
     */
    private static BDUniSDKOnResponseListener listener;

    public PayResponseHandler(Context mContext) {

    }

    @Override
    public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
        if (listener != null) {
            listener.onPayResponse(resultCode, resultDesc, extraData.getProductId(), extraData.getCooperatorOrderSerial());
        }

    }

    public void setListener(BDUniSDKOnResponseListener listener) {
        this.listener = listener;
    }
}
