/*
 * Server request for a cash-pay query. It converts the JSON reply into a PayResponse that carries
 * a status code, the jump message and a PayResult holding the order serial and pay code.
 */
package com.baidu.game.publish.base.alipay;

import android.content.Context;

import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.pay.order.PaymentRequest;
import com.baidu.game.publish.base.payment.model.PayResponse;
import com.baidu.game.publish.base.payment.model.PayResult;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

public class CashPayRequest extends PaymentRequest<PayResponse> {

    protected CashPayRequest(Context context, ChannelRule channel, PaymentOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    /**
     * Instances are built only through create, which sets encryption type 4 and action code 0x184
     * on each one.
     */
    public static CashPayRequest create(Context context, ChannelRule channel, PaymentOrder orderInfo) {
        CashPayRequest request = new CashPayRequest(context, channel, orderInfo);
        request.setEncryptType(4);
        request.setActionCode((short) 0x184);
        return request;
    }


    @Override
    protected boolean parseResult(ProtocolContext protocolContext, int errCode,
                                  ResponseHolder<String, PayResponse> result, JSONObject resp) {
        // A nonzero error code returns true without filling result.second, so it is not turned
        // into a missing-field message here.
        if (errCode != 0) {
            return true;
        }
        Number status = JsonUtils.optNumber(resp, "Status");
        // Status is the only required field. Without it, the absent-field message for "Status" is
        // set and false is returned; the other fields are read optionally.
        if (status == null) {
            result.first = getAbsentMessage("Status");
            return false;
        }

        String orderSerial = JsonUtils.optString(resp, "CashOrderSerial");
        String payCode = JsonUtils.optString(resp, "Parameter");
        String statusMsg = JsonUtils.optString(resp, "JumpInfo");
        PayResult payResult = new PayResult();
        payResult.setPayMessage(orderSerial);
        payResult.setPayCode(payCode);
        PayResponse response = new PayResponse();
        // Mapping: Status becomes the code, JumpInfo the message, CashOrderSerial the pay message
        // and Parameter the pay code. For example, a reply with Status 2 yields a response code of
        // 2.
        response.setCode(status.intValue());
        response.setMessage(statusMsg);
        response.setResult(payResult);
        result.second = response;
        return true;
    }
}
