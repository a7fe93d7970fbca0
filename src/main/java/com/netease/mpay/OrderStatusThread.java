/*
 * Background thread, started each time the payment exit dialog opens, that stores the queried
 * order status in page.orderStatus; API failures only print a trace.
 */
package com.netease.mpay;

class OrderStatusThread extends Thread {
    final PaymentWebPage page;

    OrderStatusThread(PaymentWebPage page) {
        this.page = page;
    }
    @Override
    public void run() {
        try {
            page.orderStatus = new GameApiClient(page.activity, page.gameId).getOrderStatus(page.userId, page.gameId, page.token, page.orderId);
        } catch (GameApiClient.ApiException e) {
            e.printStackTrace();
        }
    }
}
