package com.netease.mpay.stub;

/** Tests only: sets an order paid on the server stand-in, as a payment that went through would. */
public final class PaidOrders {
    private PaidOrders() {
    }

    /** An order not seen yet is created paid. */
    public static void markPaid(MpayServer server, String orderId) {
        synchronized (server) {
            MpayServer.Order order = server.orders.get(orderId);
            if (order == null) {
                order = new MpayServer.Order();
                server.orders.put(orderId, order);
            }
            order.status = MpayServer.ORDER_PAID;
        }
    }
}
