/*
 * Shows a JavaScript-enabled web page for the URL in extra "16", titled from extra "15", and keeps
 * every link inside the same WebView. Without a URL the activity finishes at once. Back walks the
 * page history and finishes when none is left, while Up finishes immediately. No result code is
 * set on any path.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.ContentResizer;
import com.netease.mpay.widget.R;

public class WebPageFragment extends BaseLoginPage
{
    private WebView webView;
    private String title;
    private String targetUrl;
    private MpayConfig loginConfig;

    public WebPageFragment( FragmentActivity activity )
    {
        super( activity );
    }

    private void initTitle()
    {
        super.setTitle( title );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean ret;
        if( item.getItemId() == android.R.id.home )
        {
            // Up skips the page history and closes the activity directly.
            activity.finish();
            ret = true;
        }
        else
        {
            ret = super.onOptionsItemSelected( item );
        }
        return ret;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate( Bundle savedInstanceState )
    {
        final Intent intent = activity.getIntent();
        loginConfig = (MpayConfig)intent.getSerializableExtra( "2" );
        if( null != loginConfig )
        {
            // Orientation is applied before the URL check, so it takes effect even when the page
            // closes at once.
            OrientationHelper.setScreenOrientation( activity, loginConfig.mScreenOrientation );
        }
        targetUrl = intent.getStringExtra( "16" );
        if( null == targetUrl )
        {
            activity.finish();
        }
        else
        {
            title = intent.getStringExtra( "15" );
            // super.onCreate and all view setup run only when a target URL exists.
            super.onCreate( savedInstanceState );
            activity.setContentView( R.layout.netease_mpay__login_web_page );
            ContentResizer.attach( activity );
            initTitle();
            webView = (WebView)activity.findViewById( R.id.netease_mpay__login_web_page );
            webView.getSettings().setDefaultTextEncodingName( "UTF-8" );
            webView.getSettings().setJavaScriptEnabled( true );
            webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
            webView.setWebViewClient( new InPageWebViewClient() );
            // A default chrome client leaves the action bar title as set from the extra.
            webView.setWebChromeClient( new WebChromeClient() );
            webView.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
            webView.loadUrl( targetUrl );
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Returning false keeps every navigation inside this WebView instead of handing it to another
     * app.
     */
    private class InPageWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String urlStr )
        {
            return false;
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is always reported as consumed; the activity finishes only when no history is left.
        goBackOrFinish();
        return true;
    }

    private void goBackOrFinish()
    {
        if( webView.canGoBack() )
        {
            webView.goBack();
        }
        else
        {
            activity.finish();
        }
    }
}
