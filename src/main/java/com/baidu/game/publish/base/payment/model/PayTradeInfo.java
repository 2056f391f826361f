package com.baidu.game.publish.base.payment.model;

public class PayTradeInfo {

    private String orderSerial;
    private String jumpInfo;
    private int amount;

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public int getAmount() {
        return amount;
    }
}
