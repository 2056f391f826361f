/*
 * Singleton factory that maps a PayFlowType to a PayFlow. CN builds a CnPayFlow directly, GLOBAL
 * loads a named class by reflection and falls back to NoopPayFlow, and null throws.
 */
package com.baidu.game.publish.base.payflow;

/**
 * <pre>
 * desc   : 用于创建 {@link PayFlow} 用于实现不同类型支付通道
 *          如果不存在国际化支付通道，则创建空实现 {@link NoopPayFlow}
 * </pre>
 */
public class PayFlowFactory {

    /**
     * 支付流程类型
     */
    public enum PayFlowType {
        /**
         * 国内支付流程
         */
        CN,

        /**
         * 国际化支付流程
         */
        GLOBAL,
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation happen once, even across threads.
     */
    private static final class InstanceHolder {
        static final PayFlowFactory INSTANCE = new PayFlowFactory();
    }

    private PayFlowFactory() {
    }

    public static PayFlowFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 创建 {@link PayFlow} 支付流程，用于实现不同的支付通道
     *
     * @param payFlowType 支付流程类型
     * @return 具体的支付流程
     */
    public PayFlow createPayFlow(PayFlowType payFlowType) {

        if (payFlowType == PayFlowType.CN) {
            return new CnPayFlow();
        }
        
        if (payFlowType == PayFlowType.GLOBAL) {
            PayFlow payFlow = null;
            try {
                // Any failure here, such as the class being absent, having no no-arg constructor
                // or not being a PayFlow, is caught and printed, which leaves payFlow null.
                payFlow = (PayFlow) Class.forName("com.baidu.game.publish.pay.GooglePayFlow").getDeclaredConstructor().newInstance();
            } catch(Exception e){
                e.printStackTrace();
            }
            return payFlow == null ? new NoopPayFlow() : payFlow;
        }
        
        // Reached only for a null type, since CN and GLOBAL are the enum's only values and both
        // return above.
        throw new RuntimeException("PayFlowType is null");
    }

}
