package com.baidu.game.publish.base.payment.model;

/**
 * Marker set as the extra of the channel rules the parser keeps.
 */
public class PaymentExtra {

    /**
     * The single instance; the private constructor means identity comparison works.
     */
    public static final PaymentExtra INSTANCE = new PaymentExtra();

    private PaymentExtra() {
    }
}
