package com.baidu.game.publish.base.payflow;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.model.PaymentOrder;

/**
 * <pre>
 * desc   : 用于处理支付的抽象通道，对于不同类型的支付，用不同的定制该接口，并由 {@link PayFlowFactory} 创建对应的支付处理器实现
 * </pre>
 */
public interface PayFlow {

    /**
     * 设置支付订单
     *
     * @param payOrder 支付订单
     */
    void setPayOrder(PaymentOrder payOrder);

    /**
     * 设置视图控制器管理器
     *
     * @param controllerManager 视图控制器管理器
     */
    void setViewControllerManager(ControllerManager controllerManager);

    /**
     * 开始支付
     */
    void start();

}
