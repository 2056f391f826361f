/*
 * Queries the state of a cash order by its serial and turns the reply into a PayChannel. create
 * sets the action code, encryption type and request fields. buildRequestBody sends the serial with
 * the access token, and parseResult checks each reply field before copying it into a PayChannel
 * setter. The setter names do not match the fields: the serial goes to the notify URL, the
 * cooperator serial to extra, the amount in cents to timeout, the status to channel type and the
 * status message to channel id.
 */
package com.baidu.game.publish.base.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderQueryRequest extends ProtocolCoder<PayChannel> {
    /**
     * JSON key under which value is sent; create always sets it to "CashOrderSerial", which is
     * also the name the reply is read from.
     */
    private String key;

    private String value;

    private String accessToken;

    private CashOrderQueryRequest(Context context, String host, ProtocolContext ctx) {
        super(context, host, ctx);
    }

    public static CashOrderQueryRequest create(Context context, String accessToken, String value) {
        // Encrypt type 4 and action code 304 select the server operation; the host is the shared
        // cash URL, which getDefaultPath also prefers.
        CashOrderQueryRequest coder = new CashOrderQueryRequest(context, Constant.cashCallUrl, ProtocolContext.getInstance());
        coder.setEncryptType(4);
        coder.setActionCode((short) 304);
        coder.key = "CashOrderSerial";
        coder.value = value;
        coder.accessToken = accessToken;
        return coder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject request = new JSONObject();
        request.put(key, value);
        request.put("AccessToken", accessToken);
        return request;
    }

    @Override
    protected boolean parseResult(ProtocolContext ctx, int resultCode,
            ResponseHolder<String, PayChannel> responseHolder, JSONObject response) {
        // A nonzero result code returns true at once without reading the body, so
        // responseHolder.second stays unset.
        if (resultCode != 0) {
            return true;
        }
        PayChannel payChannel = new PayChannel();
        // Required fields are checked in order. The first one that is missing or empty puts the
        // getAbsentMessage text in responseHolder.first and returns false, so later fields are
        // never read and no PayChannel is handed back.
        String cashOrderSerialString = JsonUtils.optString(response, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerialString)) {
            responseHolder.first = getAbsentMessage("CashOrderSerial");
            return false;
        }
        payChannel.setNotifyUrl(cashOrderSerialString);

        String cooperatorOrderSerial = JsonUtils.optString(response, "CooperatorOrderSerial");
        if (TextUtils.isEmpty(cooperatorOrderSerial)) {
            responseHolder.first = getAbsentMessage("CooperatorOrderSerial");
            return false;
        }
        payChannel.setExtra(cooperatorOrderSerial);

        String orderMoney = JsonUtils.optString(response, "OrderMoney");
        if (TextUtils.isEmpty(orderMoney)) {
            responseHolder.first = getAbsentMessage("OrderMoney");
            return false;
        }
        // OrderMoney is in yuan and is stored in cents, e.g. "6.00" becomes 600, rounded to the
        // nearest cent.
        orderMoney = orderMoney.trim();
        try {
            float money = Float.parseFloat(orderMoney);
            // Rounding matters for amounts that a float cannot hold exactly: "19.99" parses to
            // about 19.9899998, and times 100 that is about 1998.99998, which Math.round makes
            // 1999 where a cast would give 1998. A non-numeric amount lands in the catch and
            // reports a format error.
            payChannel.setTimeout(Math.round(money * 100f));
        } catch (Exception e) {
            responseHolder.first = getFormatMessage("OrderMoney");
            return false;
        }

        String orderStatus = JsonUtils.optString(response, "OrderStatus");
        if (TextUtils.isEmpty(orderStatus)) {
            responseHolder.first = getAbsentMessage("OrderStatus");
            return false;
        }
        try {
            // Only statuses 0, 1 and 2 pass; "3" fails the range check and "x" fails parsing, and
            // both give the same format message.
            int channelType = Integer.parseInt(orderStatus.trim());
            if (!(channelType == 0 || channelType == 1 || channelType == 2)) {
                responseHolder.first = getFormatMessage("OrderStatus");
                return false;
            }
            payChannel.setChannelType(channelType);
        } catch (Exception e) {
            responseHolder.first = getFormatMessage("OrderStatus");
            return false;
        }

        String statusMsg = JsonUtils.optString(response, "StatusMsg");
        if (TextUtils.isEmpty(statusMsg)) {
            responseHolder.first = getAbsentMessage("StatusMsg");
            return false;
        }
        payChannel.setChannelId(statusMsg);

        // ActivityInfo is optional: when it is absent the channel name stays unset and parsing
        // still succeeds.
        String activityInfo = JsonUtils.optString(response, "ActivityInfo");
        if (!TextUtils.isEmpty(activityInfo)) {
            payChannel.setChannelName(activityInfo);
        }

        responseHolder.second = payChannel;

        return true;
    }

    @Override
    protected String getDefaultPath() {
        // An empty cash URL falls back to the base class's default path.
        if(!TextUtils.isEmpty(Constant.cashCallUrl)){
            return Constant.cashCallUrl;
        }
        return super.getDefaultPath();
    }
}
