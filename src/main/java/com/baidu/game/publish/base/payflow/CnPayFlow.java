/*
 * Runs the domestic payment flow. The caller sets pay params, the order and the controller
 * manager, then calls start, which checks the order, loads the logged-in pay user and shows a
 * cashier page through the controller manager. setViewControllerManager has to come before start,
 * because it supplies the activity used to load the user and finish, and startPayment calls
 * showNext on the manager. The cashier page is created once per instance from the values held at
 * that moment.
 */
package com.baidu.game.publish.base.payflow;

import android.app.Activity;

import com.baidu.game.publish.base.account.task.PayTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.paycenter.page.CashierPage;
import com.baidu.game.publish.base.paycenter.util.PayToast;
import com.baidu.game.publish.base.payment.model.PayAppInfo;
import com.baidu.game.publish.base.payment.model.PayUser;
import com.baidu.game.publish.base.payment.model.PaymentOrder;

public class CnPayFlow implements PayFlow {

    // 支付账号
    private PayAppInfo payParams;

    // 支付订单
    private PaymentOrder payOrder;

    // 首页
    private CashierPage cashierPage;

    // 视图管理器
    private ControllerManager controllerManager;

    // 支付用户
    private PayUser payUser;

    // 上下文
    private Activity activity;

    /**
     * 准备好处理器：
     * <p>
     * 首页、支付账号、支付订单、支付用户
     */
    private void setUpCashierPage() {
        // The page is built on the first successful start only, so params, order or user set
        // afterwards don't reach an existing page.
        if (cashierPage == null) {
            cashierPage = new CashierPage(controllerManager);
            cashierPage.setPayParams(payParams);
            cashierPage.setOrder(payOrder);
            cashierPage.onPayUserChanged(payUser);
        }
    }

    /**
     * 获取支付用户
     */
    private void loadUser() {
        // 加载支付用户
        payUser = PayTasks.getPayUser(activity);
    }

    /**
     * 开始支付流程
     */
    private void startPayment() {
        // 准备启动首页
        setUpCashierPage();

        // 启动首页
        controllerManager.showNext(cashierPage, null);
    }

    /**
     * 检查订单
     *
     * @return true-有效，false-无效
     */
    private boolean checkPayOrder() {
        if (this.payOrder != null) {
            return true;
        }
        // A missing order ends start here, before the user is loaded, so no login check or finish
        // happens.
        PayToast.showResToast(activity, "bdp_paycenter_tips_un_order");
        return false;
    }

    /**
     * 检查用户是否有效
     *
     * @return true-有效，false-无效
     */
    private boolean checkLogin() {
        // Reloads the user on every call, so payUser reflects the latest lookup and not an earlier
        // one.
        loadUser();
        if (payUser != null) {
            return true;
        }
        // 用户未登陆
        activity.finish();

        // The activity is finished first, and the tip still uses that activity as its context.
        PayToast.showResToast(activity, "bdp_paycenter_tips_unlogin");
        return false;
    }

    public void setPayParams(PayAppInfo payParams) {
        this.payParams = payParams;
    }

    @Override
    public void setPayOrder(PaymentOrder payOrder) {
        this.payOrder = payOrder;
    }

    @Override
    public void setViewControllerManager(ControllerManager controllerManager) {
        this.controllerManager = controllerManager;
        // The activity is taken from the manager here, so this call must precede start.
        this.activity = this.controllerManager.getActivity();
    }

    /**
     * 支付流程步骤：
     * <ol>
     * <li>检查订单是否有效</li>
     * <li>检查账号是否有效</li>
     * <li>启动支付首页</li>
     * </ol>
     *
     */
    @Override
    public void start() {
        // 检查订单是否有效
        if (!checkPayOrder()) {
            return;
        }

        // 检查用户登陆
        if (!checkLogin()) {
            return;
        }

        // 启动支付
        startPayment();
    }

}
