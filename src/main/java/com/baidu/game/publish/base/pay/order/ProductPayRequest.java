/*
 * Sends a product purchase for pay id 1604 (action code 397) and reports success as "ok". The body
 * carries the order serial, the amount in cents, the package name, the product id and a token.
 * create stores the access token through encodeByType and the token through gzip, and both methods
 * only assign a field. The order must be set before the body is built, since its fields are read
 * without a null check.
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

public class ProductPayRequest extends ProtocolCoder<Void> {
    private PayOrderInfo orderInfo;
    private String accessToken;
    private String token;

    protected ProductPayRequest(Context context, String cashCallUrl,
                                         ProtocolContext protocolContext) {
        super(context, cashCallUrl, protocolContext);
    }

    public void setOrderInfo(PayOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public static ProductPayRequest create(Context context, PayOrderInfo orderInfo, String accessToken, String token) {
        ProductPayRequest coder = new ProductPayRequest(context, Constant.cashCallUrl, ProtocolContext.getInstance());
        coder.encodeByType(accessToken);
        coder.setEncryptType(4);
        coder.setActionCode((short) 397);
        coder.setOrderInfo(orderInfo);
        coder.gzip(token);
        return coder;
    }

    @Override
    protected boolean parseResult(ProtocolContext ctx, int resultCode,
                                  ResponseHolder<String, Void> responseHolder, JSONObject response) {
        // After the base parse, a zero code replaces responseHolder.first with "ok"; the method
        // returns true whatever the code.
        super.parseResult(ctx, resultCode, responseHolder, response);
        if (resultCode == 0) {
            responseHolder.first = "ok";
        }
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject json = new JSONObject();
        // A null access token leaves the AccessToken key out.
        if(accessToken != null) {
            json.put("AccessToken", accessToken);
        }
        json.put("PayID", "1604");
        json.put("CpOrderSerial", orderInfo.getCooperatorOrderSerial());
        json.put("BankMoney", String.valueOf(orderInfo.getTotalPriceCent()));
        // The package name field is filled from the protocol context.
        json.put("PackageName", ctx.getPackageName());
        json.put("ProductId", this.orderInfo.getProductId());
        // org.json's put removes the key for a null value, so a null token leaves Token out of the
        // body.
        json.put("Token", this.token);
        return json;
    }

    /**
     * Only stores the access token that buildRequestBody sends.
     */
    public void encodeByType(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Only stores the value sent under "Token"; nothing is compressed here.
     */
    public void gzip(String token) {
        this.token = token;
    }
}
