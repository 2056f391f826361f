/*
 * Server request that checks an order's parameters before SDK payment. On success it yields a
 * PayResult with the order serial as the pay message and the Parameter string as the pay code.
 */
package com.baidu.game.publish.base.alipay;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.pay.order.PaymentRequest;
import com.baidu.game.publish.base.payment.model.PayResult;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

public class ParameterCheckRequest extends PaymentRequest<PayResult> {

    private ParameterCheckRequest(Context context, ChannelRule channel, PaymentOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    /**
     * Instances are built only through create, which sets action code 0x160 and encryption type 4
     * on each one.
     */
    public static ParameterCheckRequest create(Context context, ChannelRule channel, PaymentOrder orderInfo) {
        ParameterCheckRequest request = new ParameterCheckRequest(context, channel, orderInfo);
        request.setActionCode((short) 0x160);
        request.setEncryptType(4);
        return request;
    }

    @Override
    protected boolean parseResult(ProtocolContext protocolContext, int errCode,
                                  ResponseHolder<String, PayResult> result, JSONObject resp) {
        // A nonzero error code returns true without filling result.second, leaving the error code
        // to speak for the failure.
        if (errCode != 0) {
            return true;
        }
        String cashOrderSerial = JsonUtils.optString(resp, "CashOrderSerial");
        // Both CashOrderSerial and Parameter must be non-empty. The first one missing is named in
        // result.first and false is returned, so a reply with neither reports only
        // CashOrderSerial.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            result.first = getAbsentMessage("CashOrderSerial");
            return false;
        }
        String payCode = JsonUtils.optString(resp, "Parameter");

        if (TextUtils.isEmpty(payCode)) {
            result.first = getAbsentMessage("Parameter");
            return false;
        }

        PayResult payResult = new PayResult();
        payResult.setPayMessage(cashOrderSerial);
        payResult.setPayCode(payCode);
        result.second = payResult;
        return true;
    }
}
