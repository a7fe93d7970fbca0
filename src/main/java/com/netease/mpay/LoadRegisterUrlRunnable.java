/*
 * Posted after a successful device login: it builds the registration URL from the page's register
 * URL plus game id, device account and client version, switches the client to stage 2 and loads
 * it.
 */
package com.netease.mpay;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.netease.mpay.widget.QueryBuilder;

class LoadRegisterUrlRunnable implements Runnable {
    final RegisterWebPage.RegisterWebViewClient.LoginAsyncTask task;
    final ApiResponse.ApiResult result;

    LoadRegisterUrlRunnable(RegisterWebPage.RegisterWebViewClient.LoginAsyncTask task, ApiResponse.ApiResult result) {
        this.task = task;
        this.result = result;
    }
    @Override
    public void run() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("game_id", task.client.page.gameId));
        // result.data is the account string that runLogin returns on success, and this runnable is
        // only posted on success.
        pairs.add(new BasicNameValuePair("device_id", (String) result.data));
        pairs.add(new BasicNameValuePair("cv", "a0.9.6"));
        String url;
        // Joins with '&' when the base URL already has a query mark, otherwise starts the query
        // with '?'; for example base "x?a=1" becomes "x?a=1&game_id=...".
        if (task.client.page.registerUrl.contains("?")) {
            url = task.client.page.registerUrl + '&' + QueryBuilder.build(pairs);
        } else {
            url = task.client.page.registerUrl + '?' + QueryBuilder.build(pairs);
        }
        // Stage 2 must be set before loading, so onPageFinished clears history once and no longer
        // starts login tasks.
        task.client.stage = 2;
        task.client.page.webView.loadUrl(url);
    }
}
