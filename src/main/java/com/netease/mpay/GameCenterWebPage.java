package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.ContentResizer;
import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterWebPage extends BaseLoginPage
{
    private Resources resources;
    private DialogHelper dialog;
    private GameApiClient sessionClient;

    private String gameId;
    private String pageIndex;
    private String title;
    private MpayConfig loginConfig;
    /**
     * Package-visible so that ReloadWebPageRunnable can load the session URL into this view.
     */
    WebView webView;
    /**
     * Session URL stored by a successful SessionTask. While it is null, each finished load outside
     * stage 2 requests a session.
     */
    String redirectUrl;

    public GameCenterWebPage( FragmentActivity activity )
    {
        super( activity );
    }

    private void initTitle()
    {
        super.setTitle( title );
    }

    /**
     * Sets result code 2 and finishes. It is package-visible because AbortSessionClickListener
     * calls it, and it also runs when required extras are missing, on Up, and when Back has no
     * history left.
     */
    final void finishCancelled()
    {
        activity.setResult( 2 );
        activity.finish();
    }

    /**
     * Sets result code 3 and finishes; SessionTask takes this path when its failure is flagged
     * needsRelogin.
     */
    private void finishRetry()
    {
        activity.setResult( 3 );
        activity.finish();
    }

    /**
     * Back navigation walks the WebView history first and finishes cancelled only when no entry is
     * left. Because history is cleared after the session page loads, going back never returns to
     * the loading page.
     */
    private void goBackOrExit()
    {
        if( webView.canGoBack() )
        {
            webView.goBack();
        }
        else
        {
            finishCancelled();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean ret;
        // Up/home cancels the page outright instead of going back through the history.
        if( item.getItemId() == android.R.id.home )
        {
            finishCancelled();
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
        // Extras "1" and "14" are required. If either is missing, the page finishes with result
        // code 2 before super.onCreate runs or any view is set up.
        final Intent intent = activity.getIntent();
        gameId = intent.getStringExtra( "1" );
        pageIndex = intent.getStringExtra( "14" );
        loginConfig = (MpayConfig)intent.getSerializableExtra( "2" );
        if( null != loginConfig )
        {
            // Orientation is applied before the required-extra check, so it takes effect even when
            // the page closes at once.
            OrientationHelper.setScreenOrientation( activity, loginConfig.mScreenOrientation );
        }
        if( null == gameId || null == pageIndex )
        {
            finishCancelled();
        }
        else
        {
            title = intent.getStringExtra( "15" );
            super.onCreate( savedInstanceState );
            activity.setContentView( R.layout.netease_mpay__login_web_page );
            ContentResizer.attach( activity );
            initTitle();
            // The client is bound to this game id; SessionTask uses it to build the outgoing URL.
            sessionClient = new GameApiClient( activity, gameId );
            dialog = new DialogHelper( activity );
            resources = activity.getResources();
            webView = (WebView)activity.findViewById( R.id.netease_mpay__login_web_page );
            webView.getSettings().setDefaultTextEncodingName( "UTF-8" );
            // JavaScript must be on for the javascript:getInstalled(...) callback that
            // handleMpayUrl loads.
            webView.getSettings().setJavaScriptEnabled( true );
            webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
            // The view client drives the session flow, the chrome client copies page titles into
            // the action bar, and downloads are handed to an external viewer.
            webView.setWebViewClient( new GameCenterWebViewClient() );
            webView.setWebChromeClient( new TitleChromeClient() );
            webView.setDownloadListener( new DownloadStartListener() );
            webView.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
            // Loading this bundled page starts stage 1; when it finishes, the first session
            // request begins.
            webView.loadUrl( "file:///android_asset/netease_mpay/loading.html" );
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

    @Override
    public void onDestroy()
    {
        // webView is null when onCreate exited early because extras were missing.
        if( webView != null )
            webView.loadUrl("about:blank");
        super.onDestroy();
    }

    class GameCenterWebViewClient extends WebViewClient
    {
        /**
         * Lets the listeners and runnables that hold only a SessionTask reach the outer page.
         */
        final GameCenterWebPage page = GameCenterWebPage.this;
        private final String pageName = "gamecenter";

        /**
         * 1：加载中间页；2：已加载会话地址
         */
        int loadStage;

        public GameCenterWebViewClient()
        {
            // Stage 1 matches the loading page that onCreate loads.
            loadStage = 1;
            urlParser = new WebCommandHandler( activity );
        }

        private WebCommandHandler urlParser;

        private boolean shouldHandleUrl( WebView view, String urlStr )
        {
            boolean ret = true;
            if( handleMpayUrl( view, urlStr ) )
            {
            }
            else if( urlParser.isLoginFailedUrl( urlStr ) && 2 == loadStage )
            {
                new SessionTask( urlParser.getLoginFailedPayload( urlStr ), urlParser.getQueryString( urlStr ) ).execute();
            }
            else
            {
                ret = false;
            }
            return ret;
        }

        /**
         * A NameNotFoundException from the package manager counts as not installed; any package it
         * resolves counts as installed.
         */
        private boolean isPackageInstalled( String pkg )
        {
            boolean ret;
            try {
                activity.getPackageManager().getApplicationInfo( pkg, PackageManager.GET_META_DATA );
                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                ret = false;
            }
            return ret;
        }

        /**
         * Maps the index strings "0" to "4" to page names. Any other index yields null, and that
         * null is what SessionTask then passes to getOutgoingUrl.
         */
        private String pageNameForIndex( String index )
        {
            String ret = null;
            if( index.equals( "0" ) )
            {
                ret = "mall";
            }
            else if( index.equals( "1" ) )
            {
                ret = "task";
            }
            else if( index.equals( "2" ) )
            {
                ret = "sharing";
            }
            else if( index.equals( "3" ) )
            {
                ret = "gamecenter";
            }
            else if( index.equals( "4" ) )
            {
                ret = "points";
            }
            return ret;
        }

        /**
         * Returns true only for a gamecenter command with a known action and at least one param. A
         * null command, another category or action, or an empty param map returns false.
         */
        private boolean handleMpayUrl( WebView webView, String urlStr )
        {
            boolean ret = false;
            if( urlParser.startsWithPrefix( "mpay://", urlStr ) )
            {
                WebCommandHandler.Command cmd = urlParser.parseCommand( "mpay://", urlStr );
                if( null == cmd )
                {
                }
                else if( "gamecenter".equals( cmd.category ) )
                {
                    if( "ifinstalled".equals( cmd.action ) )
                    {
                        if( null == cmd.params || cmd.params.size() < 1 )
                        {
                        }
                        else
                        {
                            // Only the first entry is read, because the break at the end of the
                            // loop body stops after one pass.
                            for( Object item : cmd.params.entrySet() )
                            {
                                String jsonArrayStr = (String)( (Map.Entry)item ).getValue();
                                try {
                                    JSONArray array = new JSONArray(jsonArrayStr );
                                    JSONObject object = new JSONObject();
                                    final int length = array.length();
                                    for(int n = 0; n < length; ++n)
                                    {
                                        // Non-string elements are turned into text, so the number
                                        // 5 becomes "5".
                                        final String packageName = String.valueOf(array.opt(n));
                                        // Builds a map from package name to installed flag; for
                                        // example, ["a.b","c.d"] gives {"a.b":true,"c.d":false}
                                        // when only a.b is installed.
                                        object.put(packageName, isPackageInstalled( packageName ));
                                    }
                                    webView.loadUrl( "javascript:getInstalled(" + object.toString() + ")" );
                                } catch( JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            ret = true;
                        }
                    }
                    else if( "launch".equals( cmd.action ) )
                    {
                        if( null == cmd.params || cmd.params.size() < 1 )
                        { }
                        else {
                            // Takes the first value in the params map's iteration order as the
                            // package name.
                            String packageName = (String) cmd.params.values().toArray()[0];
                            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                            // A package with no launcher intent starts nothing, but the URL is
                            // still consumed.
                            if( null != launch )
                            {
                                activity.startActivity(launch);
                            }
                            ret = true;
                        }
                    }
                }
            }
            return ret;
        }

        /**
         * 第一次加载后清空history
         * @param webView
         * @param urlStr
         */
        @Override
        public void onPageFinished( WebView webView, String urlStr )
        {
            super.onPageFinished(webView, urlStr);
            // Does nothing while the activity is finishing. In stage 2, the first finished load
            // clears history once, so Back cannot reach the loading page. Outside stage 2, a
            // finished load requests a session only while redirectUrl is null, which stops repeat
            // requests after one has succeeded.
            if( activity.isFinishing() )
            {
            }
            else
            {
                if( 2 == loadStage )
                {
                    if( ! historyCleared )
                    {
                        webView.clearHistory();
                        historyCleared = true;
                    }
                }
                if( 2 != loadStage )
                {
                    if( null == redirectUrl )
                    {
                        // 获取session
                        new SessionTask( null, null ).execute();
                    }
                    else
                    {
                    }
                }
            }
        }

        /**
         * ReloadWebPageRunnable resets this to false before each session URL load, so every reload
         * clears history once.
         */
        boolean historyCleared = false;

        @Override
        public void onPageStarted( WebView webView, String urlStr, Bitmap bitmap )
        {
            Logger.log( "onPageStarted" );
            // Applies the same interception as shouldOverrideUrlLoading to loads that start here,
            // stopping any consumed URL. Unlike that method, this check runs even while the
            // activity is finishing.
            if( shouldHandleUrl( webView, urlStr ) )
            {
                webView.stopLoading();
            }
            super.onPageStarted(webView, urlStr, bitmap);
            if( activity.isFinishing() )
            {
            }
            else
            {

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError( view, errorCode, description, failingUrl );
            // Errors are reported only while the activity stays open, and the abort label is
            // passed to the reporter.
            if( activity.isFinishing() )
            {
            }
            else
            {
                WebErrorReporter.show( activity, view, errorCode, description, failingUrl, resources.getString( R.string.netease_mpay__login_points_failed_get_session_act_abort ) );
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView webView, String urlStr )
        {
            // While the activity is finishing, every URL loads normally.
            return activity.isFinishing() ? false : shouldHandleUrl( webView, urlStr );
        }

        /**
         * Fetches the outgoing session URL off the main thread, then on the main thread either
         * schedules loading it or reports the failure. outgoingId and query are kept so that
         * RetrySessionClickListener can repeat the same request.
         */
        class SessionTask extends AsyncTask<Integer, Integer, ApiResponse.ApiResult>
        {
            final GameCenterWebViewClient client = GameCenterWebViewClient.this;
            /**
             * Set in doInBackground and read in onPostExecute to choose finishRetry over the retry
             * dialog.
             */
            boolean needsRelogin = false;
            String outgoingId;
            String query;

            /**
             * outgoingId 为 null 时使用 pageIndex 对应的页面名
             */
            public SessionTask( String outgoingId, String query )
            {
                this.outgoingId = outgoingId;
                this.query = query;
            }

            /**
             * Needs device info, a logged-in entry and that entry's token; if any is missing, the
             * result is a failure flagged for relogin. Otherwise the page name comes from
             * outgoingId, or from pageIndex through pageNameForIndex when outgoingId is null. An
             * ApiException becomes a failure carrying its message, flagged for relogin only when
             * isKind4 returns true.
             */
            @Override
            protected ApiResponse.ApiResult doInBackground( Integer[] params )
            {
                ApiResponse.ApiResult result;
                try
                {
                    AccountStore store = new AccountStore( activity );
                    AccountStore.DevInfo devInfo = store.getDevInfo();
                    AccountStore.AccountEntry entry = store.getLoggedInEntry();
                    if( null != devInfo && null != entry && null != entry.token )
                    {
                        String url = sessionClient.getOutgoingUrl( entry.accountId, devInfo.account, entry.token, null == outgoingId ? pageNameForIndex( pageIndex ) : outgoingId, query );
                        result = new ApiResponse.ApiResult().success( url );
                    }
                    else
                    {
                        // 登陆问题
                        needsRelogin = true;
                        result = new ApiResponse.ApiResult().failure( resources.getString( R.string.netease_mpay__login_points_failed_no_login_info ) );
                    }
                }
                catch( GameApiClient.ApiException e )
                {
                    if( e.isKind4() )
                    {
                        needsRelogin = true;
                    }
                    result = new ApiResponse.ApiResult().failure( e.getErrorMessage() );
                }
                return result;
            }

            @Override
            protected void onPostExecute( ApiResponse.ApiResult result )
            {
                super.onPostExecute( result );
                // A result that arrives after the page began finishing is dropped.
                if( isFinishing() )
                {
                }
                else
                {
                    if( result.success )
                    {
                        // redirectUrl is stored before the runnable is posted because the runnable
                        // reads it from the page.
                        redirectUrl = (String)result.data;
                        // Loading is deferred 33 ms through ReloadWebPageRunnable, which also
                        // switches the client to stage 2.
                        new Handler().postDelayed( new ReloadWebPageRunnable( this ), 33 );
                    }
                    else
                    {
                        if( needsRelogin )
                        {
                            finishRetry();
                        }
                        else
                        {
                            // The refresh button reruns this request and the abort button finishes
                            // with result code 2.
                            dialog.showAlertWithButtons( result.message,
                                    resources.getString( R.string.netease_mpay__login_points_failed_get_session_act_refresh ),
                                    new RetrySessionClickListener( this ),
                                    resources.getString( R.string.netease_mpay__login_points_failed_get_session_act_abort ),
                                    new AbortSessionClickListener( this ), false );
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the download URL with whatever handles ACTION_VIEW, then backs out of the current
     * page, finishing cancelled if no history is left.
     */
    private class DownloadStartListener implements DownloadListener
    {
        @Override
        public void onDownloadStart( String urlStr, String userAgent, String contentDisposition, String mimetype, long contentLength )
        {
            Uri uri = Uri.parse( urlStr );
            Intent intent = new Intent( Intent.ACTION_VIEW, uri );
            activity.startActivity( intent );
            goBackOrExit();
        }
    }

    /**
     * Replaces the title set from extra "15" with each loaded page's title. The cast requires the
     * hosting activity to be an ActionBarActivity.
     */
    private class TitleChromeClient extends WebChromeClient
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle( view, title );
            ((ActionBarActivity)activity).getSupportActionBar().setTitle( title );
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is always reported as consumed; the navigation itself goes through goBackOrExit.
        goBackOrExit();
        return true;
    }
}
