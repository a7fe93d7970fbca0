/*
 * Posted after the order page on the API host finishes loading: it loads the order URL built from
 * the page's ids and token, then sets externalPage so the reload happens once.
 */
package com.netease.mpay;

import android.webkit.WebView;

class LoadOrderUrlRunnable implements Runnable {
    final PaymentWebPage.PaymentWebViewClient client;
    final WebView webView;

    LoadOrderUrlRunnable(PaymentWebPage.PaymentWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }
    @Override
    public void run() {
        webView.loadUrl(client.page.buildOrderUrl(client.page.gameId, client.page.orderId, client.page.userId, client.page.token));
        client.externalPage = true;
    }
}
