/*
 * Loads the game's payments URL with the session id appended; SkrillPaymentFragment posts it 33 ms
 * after the loading page finishes.
 */
package com.netease.mpay;

import android.webkit.WebView;

class DelayedUrlLoader implements Runnable {
    final SkrillPaymentFragment.PaymentWebViewClient client;
    final WebView view;

    DelayedUrlLoader(SkrillPaymentFragment.PaymentWebViewClient paymentWebViewClient, WebView webView) {
        this.client = paymentWebViewClient;
        this.view = webView;
    }

    public void run() {
        // Appends to the client's stored url, so the sid stays part of it, and every run appends
        // another sid; onPageFinished therefore schedules this only once, through loadScheduled.
        this.client.url += "&sid=" + this.client.fragment().sessionId;
        Logger.log("url:" + SkrillPaymentFragment.stripQuery(this.client.url));
        this.view.loadUrl(this.client.url);
    }
}
