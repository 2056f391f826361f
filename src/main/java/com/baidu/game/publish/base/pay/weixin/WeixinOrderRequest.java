/*
 * Requests a WeChat order (action code 386) with the body built by PaymentRequest and reads the
 * reply into a WeixinOrderResult. parseResult neither checks the result code nor requires any
 * field, so the holder gets a result object for every reply.
 */
package com.baidu.game.publish.base.pay.weixin;

import android.content.Context;

import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.pay.order.PaymentRequest;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinOrderRequest extends PaymentRequest<WeixinOrderResult> {
    private WeixinOrderRequest(Context context, ChannelRule<?> channel, PaymentOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    public static WeixinOrderRequest create(Context context, ChannelRule<?> channel,
                                                   PaymentOrder orderInfo) {
      WeixinOrderRequest weixinOrderRequest = new WeixinOrderRequest(context, channel, orderInfo);
      weixinOrderRequest.setActionCode((short) 386);
      weixinOrderRequest.setEncryptType(4);
      return weixinOrderRequest;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        // Adds nothing to the base body; it only passes the call through.
        return super.buildRequestBody(ctx);
    }

    @Override
    protected boolean parseResult(ProtocolContext ctx, int resultCode,
                                  ResponseHolder<String, WeixinOrderResult> responseHolder, JSONObject response) {
        // All five fields are read whatever the result code, so an error reply still yields a
        // result object.
        String serial = JsonUtils.optString(response, "CashOrderSerial");
        String parameter = JsonUtils.optString(response, "Parameter");
        String upgradeUrl = JsonUtils.optString(response, "UpgradeUrl");
        Number upgradeVersion = JsonUtils.optNumber(response, "UpgradeVersion");
        Boolean isH5 = JsonUtils.optBoolean(response,"isH5");

        WeixinOrderResult result = new WeixinOrderResult();
        result.setSerial(serial);
        result.setParameter(parameter);
        result.setUpgradeUrl(upgradeUrl);
        // setH5 replaces the default false with whatever optBoolean returned.
        result.setH5(isH5);
        // UpgradeVersion is passed on only when present, since calling intValue on null would
        // throw.
        if (upgradeVersion != null) {
            result.setUpgradeVersion(upgradeVersion.intValue());
        }
        responseHolder.second = result;
        return true;
    }
}
