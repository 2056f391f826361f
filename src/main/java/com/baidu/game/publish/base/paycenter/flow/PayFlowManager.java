/*
 * Picks, configures and runs the pay flow for a payment channel, and keeps the running one as the
 * current flow. startPay validates its arguments, looks up a factory in the static
 * channelFactories map by the channel's id, and fills the new flow through its setters. It then
 * executes the flow, makes it current and saves the chosen channel. At most one flow is current at
 * a time. Both a new startPay and cancel call stopCurrentFlow, which runs the flow's onStop hook
 * and drops the reference.
 */
package com.baidu.game.publish.base.paycenter.flow;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.channel.ChannelSelector;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.alipay.AlipayPayHandler;
import com.baidu.game.publish.base.pay.weixin.WeixinWalletPresenter;
import com.baidu.game.publish.base.paycenter.page.CashierPage;
import com.baidu.game.publish.base.paycenter.util.PayToast;
import com.baidu.game.publish.base.payment.model.PayAppInfo;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.PublishLogger;

import java.util.HashMap;

/** 
* @ClassName: PayFlowManager 
*/
public class PayFlowManager {

    private PayFlow currentFlow;
    private CashierPage cashierPage;
    
	/**
	 * The base factory returns null. The map is filled with anonymous subclasses that override
	 * createFlow.
	 */
	private static class FlowFactory {
	    PayFlow createFlow() {
	        return null;
	    }
	}

	/**
	 * Registry keyed by channel id ("AliPay", "WeixinWallet"). An id with no entry makes startPay
	 * show an unsupported-channel toast instead of paying.
	 */
	public static HashMap<String, FlowFactory> channelFactories = new HashMap<String, FlowFactory>();

	static {

		channelFactories.put("AliPay", new FlowFactory() {
			@Override
			PayFlow createFlow() {
				return new AlipayPayHandler();
			}
		});
    	channelFactories.put("WeixinWallet", new FlowFactory() {
            @Override
            PayFlow createFlow() {
                return new WeixinWalletPresenter();
            }
        });

	}

    private void switchFlow(PayFlow flow) {
        stopCurrentFlow();
        currentFlow = flow;
    }

    /**
     * When viewHost itself is null, no tip can be shown and the call just returns false.
     */
    private boolean validateArgs(PaymentOrder orderInfo, PaymentChannel channel, ControllerManager viewHost) {

        if (orderInfo != null && channel != null && viewHost != null) {
            return true;
        } else {
            if (viewHost != null) {
                PayToast.showUnorderedTip(viewHost.getActivity());
            }
            return false;
        }

    }

    public void startPay(PaymentOrder orderInfo, PaymentChannel channel, PayAppInfo paymentParams, long amount,
            ControllerManager viewHost) {

        if (!validateArgs(orderInfo, channel, viewHost)) {
            return;
        }

        FlowFactory factory = channelFactories.get(channel.getChannelId());
        if (factory != null) {
            // Every setter must run before execute, since checkChannel and doPay read these
            // fields.
            PayFlow flow = factory.createFlow();
            flow.setViewHost(viewHost);
            flow.setOrderInfo(orderInfo);
            flow.setPaymentChannel(channel);
            flow.setPayParams(paymentParams);
            flow.onManagerAttached(this);
            flow.setAmount(amount);
            flow.execute();
            // The new flow executes before the previous one is stopped, so for a moment both may
            // be active.
            switchFlow(flow);
            // The channel is saved whether or not the flow's checkChannel passed inside execute.
            ChannelSelector.saveChannel(viewHost.getActivity(),channel);
        } else {
            PayToast.showResToast(viewHost.getActivity(), "bdp_paycenter_tips_un_opay_channel_version");

        }

    }

    public void setCashierPage(CashierPage cashierPage) {
        this.cashierPage = cashierPage;
    }

    /**
     * 取消支付.
     */
    public void cancel() {
        // Stops the flow first, then drops the cashier page reference.
        stopCurrentFlow();
        if (cashierPage != null) {
            cashierPage = null;
        }
    }

    public void stopCurrentFlow() {
        if (currentFlow != null) {
            PublishLogger.logNotice("destory mPayFlow " + currentFlow);
            // The reference is cleared after the stop hook so the same flow is never stopped twice.
            currentFlow.onStop();
            currentFlow = null;
        }
    }

}
