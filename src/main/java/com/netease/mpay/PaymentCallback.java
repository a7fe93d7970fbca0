package com.netease.mpay;

/**
 * Receives the outcome of a payment: 0 paid, 1 failed, 2 unknown, 3 pay again, 4 cancelled.
 */
public interface PaymentCallback {
    public void onFinish(int code);
}
