/*
 * Server request for an order's trade status. It adds the app's package name to the request body
 * and converts the reply into a PayTradeInfo whose fields are reused: amount holds the Status
 * number, name holds the order serial and description holds the jump info.
 */
package com.baidu.game.publish.base.alipay;

import android.content.Context;

import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.pay.order.PaymentRequest;
import com.baidu.game.publish.base.payment.model.PayTradeInfo;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends PaymentRequest<PayTradeInfo> {

    protected OrderStatusRequest(Context context, ChannelRule channel, PaymentOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    /**
     * Instances are built only through create, which sets encryption type 4 and action code 0x183
     * on each one.
     */
    public static OrderStatusRequest create(Context context, ChannelRule channel, PaymentOrder orderInfo) {
        OrderStatusRequest request = new OrderStatusRequest(context, channel, orderInfo);
        request.setEncryptType(4);
        request.setActionCode((short) 0x183);
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject requestBody = super.buildRequestBody(protocolContext);
        String packageName = getAppContext().getPackageName();
        // The package name is taken from the app context the request was built with, and it is
        // added after the base body so no base field is lost.
        requestBody.put("SdkPackageName", packageName);
        return requestBody;
    }

    @Override
    protected boolean parseResult(ProtocolContext protocolContext, int errCode,
                                  ResponseHolder<String, PayTradeInfo> result, JSONObject resp) {
        // A nonzero error code returns true without filling result.second, so it is not reported
        // as a missing field here.
        if (errCode != 0) {
            return true;
        }
        Number status = JsonUtils.optNumber(resp, "Status");
        if (status == null) {
            result.first = getAbsentMessage("Status");
            return false;
        }

        String orderSerial = JsonUtils.optString(resp, "CashOrderSerial");
        String statusMsg = JsonUtils.optString(resp, "JumpInfo");
        PayTradeInfo tradeInfo = new PayTradeInfo();
        // Status goes into the amount field, not a sum of money. For example, a reply with Status
        // 1 and a link in JumpInfo gives amount 1 and that link as the description, so callers
        // reading getAmount receive the Status value.
        tradeInfo.setAmount(status.intValue());
        tradeInfo.setName(orderSerial);
        tradeInfo.setDescription(statusMsg);
        result.second = tradeInfo;
        return true;
    }
}
