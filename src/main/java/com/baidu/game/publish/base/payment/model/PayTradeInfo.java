/*
 * Holds a trade's name, description and integer amount, with plain getters and setters and no
 * checks on the values.
 */
package com.baidu.game.publish.base.payment.model;

public class PayTradeInfo {

    private String name;
    private String description;
    private int amount;

    public String getName() {
        return name;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAmount() {
        return amount;
    }
}
