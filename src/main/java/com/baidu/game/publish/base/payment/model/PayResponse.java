/*
 * Pairs an integer response code with a PayResult that carries the payment's own code and message.
 */
package com.baidu.game.publish.base.payment.model;

public class PayResponse {
    private int code;
    private PayResult result;

    public PayResult getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(PayResult result) {
        this.result = result;
    }

    public void setMessage(String message) {
    }

    public int getCode() {
        return code;
    }
}
