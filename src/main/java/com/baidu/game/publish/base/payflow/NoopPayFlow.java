/*
 * Fallback PayFlow that the factory returns when the global flow class can't be created. Its
 * setters ignore their input, and start only logs an error, so no payment page appears.
 */
package com.baidu.game.publish.base.payflow;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.PublishLogger;

/**
 * 国际化SDK中PayFlow的空实现，不做任何处理
 */
public class NoopPayFlow implements PayFlow {
    @Override
    public void setPayOrder(PaymentOrder payOrder) {
    }

    @Override
    public void setViewControllerManager(ControllerManager controllerManager) {
    }

    @Override
    public void start() {
        PublishLogger.logError("PayFlow ref class not found!");
    }
}
