/*
 * Base for channel payment requests: it turns a ChannelRule and a PaymentOrder into the order body
 * sent to the cash URL. Subclasses such as WeixinOrderRequest set the action code and parse the
 * reply. After a successful result it checks a "PayBefore" preference, so performance tag 75 is
 * reported only on the first success recorded there.
 */
package com.baidu.game.publish.base.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.BDPlatformSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.payment.model.PayAppInfo;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.utils.PublishPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest<T> extends ProtocolCoder<T> {
    private Context context;
    private ChannelRule<?> payChannel;
    private PaymentOrder orderInfo;
    /**
     * The token is read from AccountManager when the request object is created, so a token that
     * changes later is not picked up by this request.
     */
    private String accessToken = AccountManager.getInstance().getAccessToken();

    private PayAppInfo callbackInfo;

    protected PaymentRequest(Context ctx, ChannelRule<?> channel, PaymentOrder payOrderInfo) {
        super(ctx, Constant.cashCallUrl, ProtocolContext.getInstance());
        payChannel = channel;
        orderInfo = payOrderInfo;
        context = ctx;
    }

    private void onPaySuccess() {
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject request = new JSONObject();

        // With no channel, PayType and PayID are left out. With no order, the order fields are
        // left out except CpUid, which is sent empty so that key is always present.
        request.put("AccessToken", this.accessToken);
        if (this.payChannel != null) {
            request.put("PayType", this.payChannel.getPayType());
            request.put("PayID", this.payChannel.getPayId());
        }

        if (this.orderInfo != null) {
            request.put("CooperatorOrderSerial", this.orderInfo.getOrderSerial());
            request.put("MerchandiseName", this.orderInfo.getProductName());
            request.put("TotalAmount", String.valueOf(this.orderInfo.getTotalPriceCent()));
            // TotalAmount comes from the order's total price and BankAmount from its channel pay
            // amount, so the two can differ.
            request.put("BankAmount", String.valueOf(this.orderInfo.getChannelPayCent()));
            request.put("CpRate", String.valueOf(this.orderInfo.getRatio()));
            request.put("CpUid", this.orderInfo.getCpUid());
        }else{
            request.put("CpUid", "");
        }

        request.put("Uid", RateLimitedPlatform.getInstance().getUserId());
        request.put("ActionInfo", "");
        request.put("MergePayment", "");
        if (this.callbackInfo != null) {
            // The app id is sent as CallbackURL only in the debug domain. In every other domain,
            // and when no callback info was set, CallbackURL is empty.
            if(Constant.domainMode == BDPlatformSetting.PlatformDomain.DOMAIN_DEBUG){
                String appId = this.callbackInfo.getAppId();
                if (TextUtils.isEmpty(appId)) {
                    request.put("CallbackURL", "");
                } else {
                    request.put("CallbackURL", appId);
                }
            }else{
                request.put("CallbackURL", "");
            }
            // ExtInfo takes the app key when it is non-empty and an empty string otherwise, so the
            // key is present in every case.
            if (!TextUtils.isEmpty(this.callbackInfo.getAppKey())) {
                request.put("ExtInfo", this.callbackInfo.getAppKey());
            } else {
                request.put("ExtInfo", "");
            }
        } else {
            request.put("CallbackURL", "");
            request.put("ExtInfo", "");
        }

        // The flag is a string compared with "true", so only that exact lowercase string adds the
        // field.
        if (this.orderInfo != null && "true".equals(this.orderInfo.isPurchaseBaiduGoods)) {
            request.put("isPurchaseBaiduGoods", "true");
        }

        if (this.payChannel != null) {
            // Building the body also records a stat event for pay id 1101 or 1145, so each build
            // of the body counts once.
            if ("1101".equals(this.payChannel.getPayId())) {
                StatManager.getInstance(context).recordEvent("pay_baidu_coin");
            } else if ("1145".equals(this.payChannel.getPayId())) {
                StatManager.getInstance(context).recordEvent("pay_voucher");
            }
        }
        return request;
    }

    /**
     * Must be called before the body is built for the callback fields to carry values.
     */
    public final void setCallbackInfo(PayAppInfo callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    @Override
    protected final void logResult(int resultCode, String resultMsg, T res) {
        super.logResult(resultCode, resultMsg, res);
        if (resultCode == 0) {
            onPaySuccess();
            // The flag is read before it is written, so the tag fires once. The first success
            // finds it false, reports tag 75 and stores true, and later successes skip the report.
            boolean contain = PublishPreferences.getInstance(getAppContext()).getBoolean(
                    "PayBefore");
            if (!contain) {
                TagReporter.report(this.getAppContext(), PerformanceTag.create(75));
                PublishPreferences.getInstance(getAppContext()).putBoolean("PayBefore", true);
            }
        }
    }

    @Override
    protected String getDefaultPath() {
        if(!TextUtils.isEmpty(Constant.cashCallUrl)){
            return Constant.cashCallUrl;
        }
        return super.getDefaultPath();
    }
}
