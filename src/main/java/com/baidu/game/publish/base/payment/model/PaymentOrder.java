/*
 * Internal payment order derived from a PayOrderInfo through fromPayOrderInfo, the only way to
 * create one because the constructor is private. It copies the serial, product name, ratio, price,
 * cpUid and goods flag, and decides whether the amount is fixed. productNum starts at 1,
 * currencyCode at an empty string and channelPayCent at 0 until set.
 */
package com.baidu.game.publish.base.payment.model;

public class PaymentOrder {
    public String isPurchaseBaiduGoods;
    public String currencyCode = "";
    public int productNum = 1;
    private long channelPayCent = 0;
    private String cpUid;
    private String orderSerial;
    private String productName;
    private int ratio;
    private long totalPriceCent;
    private boolean fixedAmount;

    private PaymentOrder() {
    }

    public static PaymentOrder fromPayOrderInfo(PayOrderInfo orderInfo) {
        PaymentOrder order = new PaymentOrder();
        // productId, extInfo, purchaseToken, currencyCode and canPay are not copied from the
        // source.
        order.setOrderSerial(orderInfo.getCooperatorOrderSerial());
        order.setProductName(orderInfo.getProductName());
        order.setRatio(orderInfo.getRatio());
        order.setTotalPriceCent(orderInfo.getTotalPriceCent());
        order.setCpUid(orderInfo.getCpUid());
        order.isPurchaseBaiduGoods = orderInfo.isPurchaseBaiduGoods;

        // A positive price fixes the amount: 600 cents gives fixedAmount true, while 0 or a
        // negative price leaves it false.
        if (orderInfo.getTotalPriceCent() > 0) {
            order.fixedAmount = true;
        } else {
            order.fixedAmount = false;
        }
        return order;
    }

    public long getChannelPayCent() {
        return channelPayCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setChannelPayCent(long channelPayCent) {
        this.channelPayCent = channelPayCent;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatio() {
        return ratio;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public boolean isFixedAmount() {
        return fixedAmount;
    }
}
