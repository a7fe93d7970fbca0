/*
 * Deferred step posted once the bundled loading page finishes: it loads the client's payment
 * request URL and marks the client as showing an external page.
 */
package com.netease.mpay;

import android.webkit.WebView;

class LoadBaseUrlRunnable implements Runnable {
    final PaymentWebPage.PaymentWebViewClient client;
    final WebView webView;

    LoadBaseUrlRunnable(PaymentWebPage.PaymentWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }
    @Override
    public void run() {
        webView.loadUrl(client.requestUrl);
        client.externalPage = true;
    }
}
