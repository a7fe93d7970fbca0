/*
 * Shows the account management screen for the logged-in default account: the account name plus a
 * list of tool items that depends on server config and entry type. onCreate checks the callback id
 * and game id in the intent and loads the logged-in entry. It finishes with result code 0 when
 * anything is missing or the entry is not a valid default. The items open the forum page, start an
 * account bind for result (request 2), log out, or switch account; logout and switch relaunch
 * authentication and then finish after a delay. onActivityResult turns the bind outcome into
 * finishing, a guest-bind callback or a token-expired dialog.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.widget.DialogHelper;
import com.netease.mpay.widget.ListHelper;
import com.netease.mpay.widget.R;
import com.netease.mpay.widget.ActivityInspector.SafeClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LoginToolPage extends BaseLoginPage
{
    /**
     * These fields are package-visible so that the listener and binder classes in this package can
     * read the page's state.
     */
    AccountStore loginStore;
    AccountStore.AccountEntry loginInfo;
    MpayConfig loginConfig;
    AuthenticationCallback authCallback;
    String gameId;

    private TextView usernameView;
    private Resources resources;

    public LoginToolPage( FragmentActivity activity )
    {
        super( activity );
    }

    /**
     * Row model for the tool list, copied into each row by ToolItemBinder; enabled and showArrow
     * default to true.
     */
    class ToolItem
    {
        int titleRes;
        int iconRes;
        SafeClickListener clickListener;
        boolean enabled = true;
        boolean showArrow = true;

        private ToolItem()
        {
        }
    }

    /**
     * Builds the tool items. For entry type 2, it adds an optional bind item and a logout item
     * without an arrow; any other type gets only a switch item. For example, type 2 with bind
     * unsupported, the forum disabled and a type-three forum status yields a single item, logout.
     */
    private ArrayList buildToolItems()
    {
        AccountStore.ServerConfig serviceConfig = loginStore.getServerConfig();
        ArrayList list = new ArrayList();
        // The forum item appears when the forum is enabled or its status is not type three, so a
        // disabled forum with another status is still listed, with enabled false.
        if( serviceConfig.forumEnabled || !AccountStore.EntryTypeCheck.isTypeThree( serviceConfig.forumStatus ) )
        {
            ToolItem toolItem = new ToolItem();
            toolItem.enabled = serviceConfig.forumEnabled;
            toolItem.titleRes = R.string.netease_mpay__login_tool_forum_title;
            toolItem.iconRes = toolItem.enabled ? R.drawable.netease_mpay__login_tool_icon_forum : R.drawable.netease_mpay__login_tool_icon_forum_disable;
            toolItem.clickListener = new OpenLoginActivityClickListener( this, serviceConfig );
            list.add( toolItem );
        }
        if( 2 == loginInfo.entryType )
        {
            // The bind item needs support for account bind or mobile bind under the current login
            // options and server config.
            if( OrientationHelper.supportsAccountBind( loginConfig.mLoginOptions, serviceConfig )
                    || OrientationHelper.supportsMobileBind( loginConfig.mLoginOptions, serviceConfig ) )
            {
                ToolItem bindItem = new ToolItem();
                bindItem.titleRes = R.string.netease_mpay__login_tool_bind_title;
                bindItem.iconRes = R.drawable.netease_mpay__login_tool_icon_bind;
                bindItem.clickListener = new BindAccountClickListener();
                list.add( bindItem );
            }
            ToolItem exitItem = new ToolItem();
            exitItem.titleRes = R.string.netease_mpay__login_tool_exit_title;
            exitItem.iconRes = R.drawable.netease_mpay__login_tool_icon_exit;
            exitItem.clickListener = new LogoutClickListener();
            exitItem.showArrow = false;
            list.add( exitItem );
        }
        else {
            ToolItem switchItem = new ToolItem();
            switchItem.titleRes = R.string.netease_mpay__login_tool_switch_title;
            switchItem.iconRes = R.drawable.netease_mpay__login_tool_icon_exit;
            switchItem.clickListener = new SwitchAccountClickListener();
            list.add( switchItem );
        }
        return list;
    }

    /**
     * Relaunches authentication with the same game id, config and callback, then closes this page
     * after a delay.
     */
    private class SwitchAccountClickListener extends SafeClickListener
    {
        @Override
        protected void onSafeClick( View v )
        {
            MpayApi.startAuthenticationActivty( activity, gameId, loginConfig, authCallback, 1 );
            finishDelayed();
        }
    }

    /**
     * Package-visible because RetryLoginClickListener also calls it. Nothing is posted once the
     * page is already finishing.
     */
    final void finishDelayed()
    {
        if( !isFinishing() ){
            new Handler().postDelayed( new FinishActivityRunnable( this ), 100 );
        }
    }

    /**
     * Request 2 is the bind launch. Result 1 finishes with 1 after onDialogFinish, 0 reports a
     * guest bind, and 3 shows the token-expired dialog; any other code leaves the page open.
     * Request 1 passes its result code straight through and finishes. Every other request code
     * only reaches super.
     */
    @Override
    public void onActivityResult( int requestCode , int resultCode, Intent data)
    {
        if( requestCode == 2 )
        {
            if( resultCode == 1 )
            {
                finishWithResult(resultCode);
            }
            else if( resultCode == 0 )
            {
                handleGuestBindResult( data, resultCode );
            }
            else if( resultCode == 3 )
            {
                showTokenExpiredDialog();
            }
        }
        else if( requestCode == 1 )
        {
            activity.setResult( resultCode );
            activity.finish();
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    private void finishWithResult(int resultCode) {
        if( null != authCallback )
        {
            authCallback.onDialogFinish();
        }
        activity.setResult(resultCode);
        activity.finish();
    }

    /**
     * Builds a User from result extras "0" to "3", with the fourth constructor argument fixed at
     * 1. Null data leaves the page open and sets no result.
     */
    private void handleGuestBindResult( Intent data, int resultCode )
    {
        if( null != data )
        {
            String username = data.getStringExtra( "0" );
            String accountId = data.getStringExtra( "1" );
            String token = data.getStringExtra( "2" );
            String extra = data.getStringExtra( "3" );
            if( null != authCallback )
            {
                authCallback.onGuestBindSuccess(new User(username,
                        accountId, token, 1, extra));
            }
            activity.setResult( resultCode );
            activity.finish();
        }
    }

    @Override
    public void onPreCreate( Bundle savedInstanceState )
    {
        // The theme is set before onCreate inflates the layout, because a theme only affects views
        // created after it is applied.
        activity.setTheme( R.style.NeteaseMpay_Login_LoginTheme );
    }

    /**
     * Launches the bind_login flow with the game id and config; its outcome arrives in
     * onActivityResult as request 2.
     */
    private class BindAccountClickListener extends SafeClickListener
    {
        @Override
        protected void onSafeClick( View view )
        {
            Bundle bundle = new Bundle();
            bundle.putString( "1", gameId );
            bundle.putSerializable( "2", loginConfig );
            Intent intent = MpayLoginActivity.getLaunchIntent( activity, "bind_login", bundle );
            activity.startActivityForResult( intent, 2 );
        }
    }

    /**
     * Disables the stored entry, passing the email from extras key "11" when extras exist, then
     * notifies the callback, restarts authentication and finishes after a delay. authCallback is
     * non-null here because onCreate finishes before building the list when it is missing.
     */
    private class LogoutClickListener extends SafeClickListener
    {
        @Override
        protected void onSafeClick( View view )
        {
            String email = null;
            if( null != loginInfo.extras )
            {
                email = (String)loginInfo.extras.get( "11" );
            }
            loginStore.disableEntry( loginInfo.accountName, email, loginInfo.entryType );
            authCallback.onLogout( loginInfo.accountId );
            MpayApi.startAuthenticationActivty( activity, gameId, loginConfig, authCallback, 1 );
            finishDelayed();
        }
    }

    /**
     * Notifies the callback, then finishes with result code 0.
     */
    private class CancelClickListener extends SafeClickListener
    {
        @Override
        protected void onSafeClick( View view )
        {
            authCallback.onDialogFinish();
            activity.setResult( 0 );
            activity.finish();
        }
    }

    private void setupToolList( ListView listView, ArrayList list )
    {
        // The binding object is created for its effect on the list; no reference to it is kept.
        new ListHelper.ListBinding( activity, listView, list, R.layout.netease_mpay__login_tool_item, new ToolItemBinder( this ) );
    }

    /**
     * 通过反射关闭视图的越界滚动效果
     * @param v ListView
     **/
    public static void disableOverScroll( View v ){
        // First tries an AbsListView method named setEnableExcessScroll; a runtime without it
        // throws, and the exception is ignored.
        if  (v instanceof AbsListView ){
            try {
                AbsListView absListView = (AbsListView)v;
                Method method = AbsListView.class.getMethod( "setEnableExcessScroll", boolean.class);
                if(method != null)
                    method.invoke(absListView, false);
            } catch( Exception e ){
            }
        }
        // Then sets the overscroll mode to OVER_SCROLL_NEVER by reflection, so a runtime lacking
        // the field or method simply skips this step.
        try {
            Field f = View.class.getField("OVER_SCROLL_NEVER");
            int overScrollNeverValue = f.getInt(null);
            Method method = View.class.getMethod("setOverScrollMode", int.class);
            if (method != null){
                method.invoke(v, overScrollNeverValue);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Intent intent = activity.getIntent();
        // A missing callback id reads as -1, which leaves authCallback null and finishes the page
        // below.
        long callbackId = intent.getLongExtra( "0", -1 );
        if( -1 == callbackId )
        {
            authCallback = null;
        }
        else
        {
            // The callback is looked up by id in MpayApi's static map; an id with no entry also
            // ends in null.
            authCallback = (AuthenticationCallback)MpayApi.sAuthenticationCallbacks.get( callbackId );
        }
        gameId = intent.getStringExtra( "1" );
        if( null == authCallback || null == gameId )
        {
            activity.setResult( 0 );
            activity.finish();
            return;
        }
        loginConfig = (MpayConfig)intent.getSerializableExtra( "2" );
        if( null == loginConfig )
        {
            // A missing config is replaced by a default MpayConfig, so later reads of loginConfig
            // never see null.
            loginConfig = new MpayConfig();
        }
        loginStore = new AccountStore( activity );
        loginInfo = loginStore.getLoggedInEntry();
        // The screen is built only for a logged-in default entry that is also valid; every other
        // case finishes with result code 0.
        if( null != loginInfo && loginInfo.defaultEntry )
        {
            if( loginInfo.valid )
            {
                resources = activity.getResources();
                activity.setContentView( R.layout.netease_mpay__login_management );
                usernameView = (TextView)activity.findViewById( R.id.netease_mpay__login_username );
                usernameView.setText( loginInfo.accountName );
                ListView listView = (ListView)activity.findViewById( R.id.netease_mpay__login_tool_list );
                disableOverScroll(listView);
                ArrayList list = buildToolItems();
                setupToolList( listView, list );
                activity.findViewById( R.id.netease_mpay__login_cancel_login )
                        .setOnClickListener( new CancelClickListener() );

                OrientationHelper.setScreenOrientation( activity, loginConfig.mScreenOrientation );
            }
            else
            {
                activity.setResult( 0 );
                activity.finish();
            }
        }
        else
        {
            activity.setResult( 0 );
            activity.finish();
        }
    }

    /**
     * Shows a non-cancelable alert whose only button runs RetryLoginClickListener, which drops the
     * stored entry and restarts authentication.
     */
    private void showTokenExpiredDialog()
    {
        DialogHelper dialog = new DialogHelper( activity );
        dialog.showNonCancelableAlert(resources.getString(R.string.netease_mpay__login_login_failed_token_expired) ,
                resources.getString(R.string.netease_mpay__login_login_retry),
                new RetryLoginClickListener( this ) );
    }

    @Override
    public boolean onBackPressed()
    {
        // The null check is needed because onCreate can leave authCallback null.
        if( null != authCallback )
        {
            authCallback.onDialogFinish();
        }
        return super.onBackPressed();
    }
}
