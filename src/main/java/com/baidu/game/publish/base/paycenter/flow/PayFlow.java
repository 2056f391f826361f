/*
 * Runs one payment attempt, with subclasses supplying the channel check and the actual payment. A
 * caller injects the view host, order, channel list, app parameters and amount through the
 * setters, then calls execute. execute runs checkChannel and either shows a failure toast or hands
 * control to doPay. After paying, a subclass calls trackPayResult or trackPayResultWithMode, which
 * start a PayResultTracker polling for the outcome and report a performance tag. Both of those
 * read the shared channel field, so it must be non-null by then.
 */
package com.baidu.game.publish.base.paycenter.flow;

import android.widget.Toast;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.result.PayResultStatus;
import com.baidu.game.publish.base.paycenter.result.PayResultTracker;
import com.baidu.game.publish.base.payment.model.PayAppInfo;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.List;

/**
 * 支付流程. <br/>
 * 需要子类声明支持的支付渠道等. <br/>
 *
 */
public abstract class PayFlow {
    protected long amount;
    protected PaymentChannel paymentChannel;
    protected ControllerManager viewHost;
    protected PaymentOrder orderInfo;
    protected PayAppInfo payParams;
    protected PayResultTracker resultTracker;
    protected ChannelRule<?> channel;

    /**
     * 根据渠道名称查找. 找到则返回渠道实体, 找不到则返回null. <br/>
     * 
     * @param channelName
     *            支付渠道名称
     * @return 渠道实体 或null.
     */
    protected ChannelRule<?> findChannel(String channelName) {

        // Scans the channel list in order and returns the first entry whose id equals channelName,
        // so with duplicate ids the earlier entry wins. channelName must be non-null, because
        // equals is called on it.
        List<ChannelRule<?>> channels = paymentChannel.getChannels();

        if (channels.size() == 0) {
            return null;
        }

        for (int i = 0; i < channels.size(); i++) {
            if (channelName.equals(channels.get(i).getChannelId())) {
                return channels.get(i);
            }
        }

        return null;

    }

    /**
     * 子类可复写, 流程被停止时调用.
     */
    public void onStop() {

    }

    /**
     * 创建结果查询任务并开始轮询, 同时上报支付信息.
     */
    protected void trackPayResult(PayResultStatus resultStatus, String message, String orderSerial) {
        // Replaces any earlier tracker in the field. Polling starts before the tag is reported,
        // and both steps dereference channel.
        resultTracker = new PayResultTracker(this, viewHost, resultStatus, orderInfo, paymentChannel,
                channel.getQueryTime(), message, orderSerial);
        resultTracker.startPolling();
        notifyResult(resultStatus, message, channel.getPayId());
    }
    
    /**
     * Same as trackPayResult, except that payMode is passed through to the tracker.
     */
    protected void trackPayResultWithMode(PayResultStatus resultStatus, String message, String orderSerial,int payMode) {
        resultTracker = new PayResultTracker(this, viewHost, resultStatus, orderInfo, paymentChannel,
                channel.getQueryTime(), message, orderSerial,payMode);
        resultTracker.startPolling();
        notifyResult(resultStatus, message, channel.getPayId());
    }

    protected abstract void doPay();

    /**
     * 上报支付信息.
     */
    protected void notifyResult(PayResultStatus resultStatus, String message, String payId) {
        // Tag 57 is reported for a fixed-amount order and 58 for a free-amount one.
        int id = orderInfo.isFixedAmount() ? 57 : 58;
        PerformanceTag tag = PerformanceTag.create(id).setStatus(resultStatus, message, payId);
        TagReporter.report(viewHost.getActivity(), tag);
    }

    /**
     * 反馈支付失败.
     */
    protected void reportSubmitFailure() {
        // The failure callback carries the PayOrderInfo parcelled into the host activity's intent
        // under "order", not the PaymentOrder field, together with the code -3003 and a localized
        // message.
        PayOrderInfo orderInfo = viewHost.getActivity().getIntent().getParcelableExtra("order");
        String message = viewHost.getActivity().getString(ResourceUtils.getStringId(viewHost.getActivity(), "bdp_passport_pay_submit"));
        viewHost.setCallbackResult(-3003, message, orderInfo);
    }

    /**
     * 备份支付金额至订单信息.
     */
    protected void saveAmount() {
        // Copies whatever amount was last set, so setAmount must be called before this.
        orderInfo.setChannelPayCent(amount);
    }

    public void setAmount(long value) {
        amount = value;
    }

    public void setOrderInfo(PaymentOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPayParams(PayAppInfo params) {
        this.payParams = params;
    }

    public void setViewHost(ControllerManager viewHost) {
        this.viewHost = viewHost;
    }

    public void setPaymentChannel(PaymentChannel paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    protected abstract boolean checkChannel();

    /**
     * 设置流程管理器, 子类可复写.
     * 
     * @param manager
     */
    public void onManagerAttached(PayFlowManager manager) {

    }

    /**
     * When the check fails, only a toast is shown: doPay is skipped and no callback result is set.
     */
    public void execute() {
        if (!checkChannel()) {
            Toast.makeText(viewHost.getActivity(),
                    ResourceUtils.getStringId(viewHost.getActivity(),"bdp_paycenter_channel_check_fail"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        doPay();
    }

}
