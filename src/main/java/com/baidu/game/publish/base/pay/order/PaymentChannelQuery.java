/*
 * Asks the cash server (action code 300) for the payment channels. When the reply has a non-empty
 * PaymentChannel field, it hands back the whole reply JSON. No order is needed; the only field
 * sent is the account preference mode from the protocol context.
 */
package com.baidu.game.publish.base.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelQuery extends ProtocolCoder<JSONObject> {

    private PaymentChannelQuery(Context ctx, String host, ProtocolContext protocolContext) {
        super(ctx, host, protocolContext);
    }

    public static PaymentChannelQuery create(Context context) {
        PaymentChannelQuery paymentChannelQuery = new PaymentChannelQuery(context,
                Constant.cashCallUrl, ProtocolContext.getInstance());
        paymentChannelQuery.setActionCode((short) 300);
        paymentChannelQuery.setEncryptType(4);
        return paymentChannelQuery;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("AccountPreferType", String.valueOf(ctx.getMode()));
        return requestJson;
    }

    @Override
    protected boolean parseResult(ProtocolContext ctx, int resultCode,
            ResponseHolder<String, JSONObject> responseHolder, JSONObject response) {
        // A nonzero code returns true without touching the holder.
        if (resultCode != 0) {
            return true;
        }
        String paymentChannel = JsonUtils.optString(response, "PaymentChannel");
        if (TextUtils.isEmpty(paymentChannel)) {
            responseHolder.first = getAbsentMessage("PaymentChannel");
            return false;
        }

        // The whole reply is stored, not just the PaymentChannel value, so whoever reads second
        // parses the channel data itself.
        responseHolder.second = response;

        return true;
    }

    @Override
    protected String getDefaultPath() {
        // Uses the cash URL when it is set, otherwise the base path.
        if(!TextUtils.isEmpty(Constant.cashCallUrl)){
            return Constant.cashCallUrl;
        }
        return super.getDefaultPath();
    }
}
