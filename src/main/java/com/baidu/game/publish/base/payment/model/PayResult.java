/*
 * Holds a payment outcome as two strings, a pay code and a pay message, with plain accessors.
 */
package com.baidu.game.publish.base.payment.model;

public class PayResult {

    private String payMessage;
    private String payCode;

    public String getPayMessage() {
        return payMessage;
    }

    public void setPayMessage(String payMessage) {
        this.payMessage = payMessage;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }
}
