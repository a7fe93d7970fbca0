// Stand-in for the channel framework's OrderInfo (com.netease.ntunisdk.base): one order and the
// status the channel gives it (0 none yet, 1 checking, 2 paid, 3 failed).
package com.netease.ntunisdk.base;

public class OrderInfo {
	private final String orderId;
	private final String productName;
	private final float productCurrentPrice;
	private final int count;
	private final String orderCurrency;
	private int orderStatus = 0;

	public OrderInfo(String orderId, String productName, float productCurrentPrice, int count, String orderCurrency) {
		this.orderId = orderId;
		this.productName = productName;
		this.productCurrentPrice = productCurrentPrice;
		this.count = count;
		this.orderCurrency = orderCurrency;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductName() {
		return productName;
	}

	public float getProductCurrentPrice() {
		return productCurrentPrice;
	}

	public int getCount() {
		return count;
	}

	public String getOrderCurrency() {
		return orderCurrency;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
}
