/*
 * Carries an order number and a trade amount, both as strings, behind package-private fields with
 * public accessors.
 */
package com.pelmezo.ktvdarenlib.model;

public class PayOrderNumEntity implements IUnconfusable {
    String ordernum;
    String trade_money;
    public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String  ordernum) {
		this.ordernum = ordernum;
	}
	public String getTrade_money() {
		return trade_money;
	}
	public void setTrade_money(String trade_money) {
		this.trade_money = trade_money;
	}
}
