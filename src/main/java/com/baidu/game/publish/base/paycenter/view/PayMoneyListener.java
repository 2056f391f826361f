package com.baidu.game.publish.base.paycenter.view;

/**
 * Receives the amount, in cents, chosen on the free-amount page.
 */
public interface PayMoneyListener {

    /**
     * In cents: an amount of 12.50 arrives as 1250.
     */
    void onPayMoney(long amountCents);
}
