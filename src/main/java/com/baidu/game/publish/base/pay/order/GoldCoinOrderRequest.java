/*
 * Builds the request for a gold-coin order (action code 395) from a PayOrderInfo and reports
 * success as the text "ok". create sets the encryption type, action code, order and token.
 * buildRequestBody reads the order without a null check, so the order must be set before the body
 * is built.
 */
package com.baidu.game.publish.base.pay.order;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldCoinOrderRequest extends ProtocolCoder<Void> {
    private PayOrderInfo orderInfo;
    
    private String accessToken;

    protected GoldCoinOrderRequest(Context context, String cashCallUrl,
                                         ProtocolContext protocolContext) {
        super(context, cashCallUrl, protocolContext);
    }

    public void setOrderInfo(PayOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public static GoldCoinOrderRequest create(Context context, PayOrderInfo orderInfo, String accessToken) {
        GoldCoinOrderRequest coder = new GoldCoinOrderRequest(context, Constant.cashCallUrl, ProtocolContext.getInstance());
        coder.setEncryptType(4);
        coder.setActionCode((short) 395);
        coder.setOrderInfo(orderInfo);
        coder.setAccessToken(accessToken);
        return coder;
    }

    @Override
    protected boolean parseResult(ProtocolContext ctx, int resultCode,
                                  ResponseHolder<String, Void> responseHolder, JSONObject response) {
        // The base parseResult runs first, then a zero code overwrites responseHolder.first with
        // "ok". The return value is true for every code, so only the code and first tell outcomes
        // apart.
        super.parseResult(ctx, resultCode, responseHolder, response);
        if (resultCode == 0) {
            responseHolder.first = "ok";
        }
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject json = new JSONObject();
        // With no token given, the AccessToken key is left out of the body entirely rather than
        // sent as null.
        if(accessToken != null) {
            json.put("AccessToken", accessToken);
        }
        json.put("PayType", "10008");
        json.put("PayID", "1604");
        json.put("CooperatorOrderSerial", orderInfo.getCooperatorOrderSerial());
        json.put("MerchandiseName", "金币");
        // TotalAmount and BankAmount both carry the full price in cents, and CpUid and Uid both
        // carry the order's CP uid, each as a decimal string. Pay type, pay id, merchandise name
        // and rate are fixed values.
        json.put("TotalAmount", String.valueOf(orderInfo.getTotalPriceCent()));
        json.put("BankAmount", String.valueOf(orderInfo.getTotalPriceCent()));
        json.put("CpRate", "1");
        json.put("CpUid", String.valueOf(orderInfo.getCpUid()));
        json.put("Uid", String.valueOf(orderInfo.getCpUid()));
        json.put("ActionInfo", "");
        json.put("MergePayment", "");
        json.put("CallbackURL", "");
        json.put("CurrencyCode", orderInfo.getCurrencyCode());
        json.put("ExtInfo", orderInfo.getExtInfo());
        return json;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
