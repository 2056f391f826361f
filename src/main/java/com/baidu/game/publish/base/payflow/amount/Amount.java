/*
 * Mutable holder for one amount as a long, in cents where AmountManager fills it.
 */
package com.baidu.game.publish.base.payflow.amount;

public class Amount {
	public long amount;

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

}
