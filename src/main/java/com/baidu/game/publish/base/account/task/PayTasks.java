/*
 * Static entry points that start payment requests for the logged-in user. Each method first checks
 * login state: the two order methods need a non-empty access token, and the others need a non-null
 * current user. When the check fails, the method returns false and sends nothing. Otherwise it
 * builds one request, runs it through RequestExecutor with the callback wrapped by
 * MainThreadCallback, and returns true, so the outcome arrives only through the callback. The
 * channel methods also attach the PayAppInfo to the request before it runs.
 */
package com.baidu.game.publish.base.account.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.alipay.CashPayRequest;
import com.baidu.game.publish.base.alipay.OrderStatusRequest;
import com.baidu.game.publish.base.alipay.ParameterCheckRequest;
import com.baidu.game.publish.base.pay.weixin.WeixinOrderRequest;
import com.baidu.game.publish.base.pay.weixin.WeixinOrderResult;
import com.baidu.game.publish.base.pay.order.CashOrderQueryRequest;
import com.baidu.game.publish.base.pay.order.GoldCoinOrderRequest;
import com.baidu.game.publish.base.pay.order.PaymentRequest;
import com.baidu.game.publish.base.pay.order.ProductPayRequest;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.payment.model.PayAppInfo;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PayResponse;
import com.baidu.game.publish.base.payment.model.PayResult;
import com.baidu.game.publish.base.payment.model.PayTradeInfo;
import com.baidu.game.publish.base.payment.model.PayUser;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.network.RequestExecutor;

public class PayTasks {

    /**
     * 返回当前支付的用户对象
     * @return 如果用户未登录，则返回Null
     */
    public static PayUser getPayUser(Context context) {
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return null;
        }
        return PayUser.fromLoginUser(loginUser);
    }

    /**
     * @param payOrderInfo 支付信息
     * @param callback 回调
     * @return 未取得会话凭据时返回false
     */
    public static boolean payOrder(Context context, PayOrderInfo payOrderInfo, ResultCallback<Void> callback) {
        String sessionToken = AccountManager.getInstance().getAccessToken();
        // A null order info is replaced by an empty PayOrderInfo before the token check, so the
        // request never receives null.
        if (payOrderInfo == null) {
            payOrderInfo = new PayOrderInfo();
        }
        if (TextUtils.isEmpty(sessionToken)) {
            return false;
        }
        GoldCoinOrderRequest request = GoldCoinOrderRequest.create(context, payOrderInfo, sessionToken);
        // The return value only means the request was handed to the executor. Success or failure
        // comes through the wrapped callback.
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }

    public static boolean payOrderWithExtra(Context context, PayOrderInfo payOrderInfo, String serverCallbackUrl, ResultCallback<Void> callback) {
        String sessionToken = AccountManager.getInstance().getAccessToken();
        if (payOrderInfo == null) {
            payOrderInfo = new PayOrderInfo();
        }
        if (TextUtils.isEmpty(sessionToken)) {
            return false;
        }
        // Same as payOrder, except that the request also carries the server callback URL, which is
        // passed on without a check.
        ProductPayRequest request = ProductPayRequest.create(context, payOrderInfo, sessionToken, serverCallbackUrl);
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 启动支付
     * @param channel 支付渠道
     * @param callback 回调
     */
    public static boolean payWithChannel(Context context, ChannelRule<?> channel, PayAppInfo callbackInfo, PaymentOrder order,
                                         ResultCallback<PayTradeInfo> callback) {
        // Only the presence of a current user is checked here. Its fields and the access token are
        // not read.
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return false;
        }
        PaymentRequest request = OrderStatusRequest.create(context, channel, order);
        // The PayAppInfo is attached after the request is created and before it is executed.
        request.setCallbackInfo(callbackInfo);
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 查询订单
     * @param payId 支付id
     * @param callback 回调
     */
    public static boolean queryOrder(Context context, String payId, ResultCallback<PayChannel> callback) {
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return false;
        }
        // The access token is read again from AccountManager for the query, and here it is not
        // checked for emptiness, unlike in payOrder.
        CashOrderQueryRequest request = CashOrderQueryRequest.create(context, AccountManager.getInstance().getAccessToken(), payId);
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 启动支付
     * @param channel 支付渠道
     * @param callback 回调
     */
    public static boolean requestCashPay(Context context, ChannelRule<?> channel, PayAppInfo callbackInfo, PaymentOrder order,
                                         ResultCallback<PayResponse> callback) {
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return false;
        }
        // Same login check and dispatch as payWithChannel, but with a CashPayRequest and a
        // PayResponse result.
        PaymentRequest request = CashPayRequest.create(context, channel, order);
        request.setCallbackInfo(callbackInfo);
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 启动支付
     * @param channel 支付渠道
     * @param callback 回调
     */
    public static boolean requestParameterCheck(Context context, ChannelRule<?> channel, PayAppInfo callbackInfo, PaymentOrder order,
                                             ResultCallback<PayResult> callback) {
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return false;
        }
        // Same flow again with a ParameterCheckRequest, whose result arrives as a PayResult.
        PaymentRequest request = ParameterCheckRequest.create(context, channel, order);
        request.setCallbackInfo(callbackInfo);
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * 启动支付
     * @param channel 支付渠道
     * @param callback 回调
     */
    public static boolean requestWeixinOrder(Context context, ChannelRule<?> channel, PayAppInfo callbackInfo, PaymentOrder order,
                                              ResultCallback<WeixinOrderResult> callback) {
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser == null) {
            return false;
        }
        // Same flow with a WeixinOrderRequest, and the callback receives a WeixinOrderResult.
        PaymentRequest request = WeixinOrderRequest.create(context, channel, order);
        request.setCallbackInfo(callbackInfo);
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }

}
