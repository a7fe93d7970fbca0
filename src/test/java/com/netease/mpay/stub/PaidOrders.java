package com.netease.mpay.stub;

/** Tests only: sets an order paid on the server stand-in, as a payment that went through would. */
public final class PaidOrders {
    private PaidOrders() {
    }

    /** The order must exist: its payment page was fetched. */
    public static void markPaid(MpayServer server, String orderId) {
        synchronized (server) {
            server.orders.get(orderId).status = MpayServer.ORDER_PAID;
        }
    }
}
