package com.netease.mpay;

import android.support.v4.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class WebCommandHandler {
    public class Command
    {
        public String category;
        public String action;
        public String subAction;
        public HashMap params;
    }
    
    public static boolean isJsUrl(String url) {
        return (url != null && url.startsWith("mpayjs://"));
    }
    
    public static boolean isMpayUrl(String url) {
        return (url != null && url.startsWith("mpay://"));
    }
    
    /**
     * Either a login (loggedIn true, errorCode 0) or an error (loggedIn false, string fields
     * null), chosen by the constructor used.
     */
    public class LoginResult {
        public String userId;
        public String token;
        public String displayName;
        public int loginType;
        public boolean loggedIn;
        public int errorCode;
        public String bindUserId;
        
        public LoginResult(String userId, String token, String displayName, int loginType, String bindUserId) {
            this.loggedIn = true;
            this.userId = userId;
            this.token = token;
            this.displayName = displayName;
            this.loginType = loginType;
            this.bindUserId = bindUserId;
        }
        
        public LoginResult(int errorCode) {
            this.loggedIn = false;
            this.errorCode = errorCode;
        }
    };
    
    private ActivityController activityHelper;
    
    /**
     * goBackEnabled starts false and navigable true; web commands change them later.
     */
    public WebCommandHandler(FragmentActivity activity) {
        activityHelper = new ActivityController(activity);
        goBackEnabled = false;
    }
    
    public void finishWithSuccess() {
        activityHelper.finishAsSuccess();
    }
    
    public void finishWithState(int state) {
        activityHelper.finishWithState(state);
    }
    
    public void finishWithCancel() {
        activityHelper.finishAsCancel();
    }
    
    public void finishWithError(int state) {
        activityHelper.finishWithFailure(state);
    }
    
    /**
     * Yields an error LoginResult from the "code" param: code=12 gives loggedIn false and
     * errorCode 12. A missing map, a missing code or a non-integer code gives null.
     */
    private LoginResult parseErrorResult(HashMap params) {
        if (params == null) {
            return null;
        }
        
        String codeStr = (String)params.get("code");
        
        if (codeStr == null) {
            return null;
        }
        
        LoginResult loginResult = null;
        
        try {
            loginResult = new LoginResult(Integer.valueOf(codeStr));
        } catch (NumberFormatException ex) {            
        }
        
        return loginResult;
    }
    
    /**
     * id, token, display_username and login_type are required and login_type must be an integer,
     * otherwise the result is null; bind_user_id is optional and may stay null.
     */
    private LoginResult parseLoginResult(HashMap params) {
        if (params == null) {
            return null;
        }
        
        String userId = (String)params.get("id");
        String token = (String)params.get("token");
        String displayName = (String)params.get("display_username");
        String loginTypeStr = (String)params.get("login_type");
        String bindUserId =  (String)params.get("bind_user_id");
        
        if (userId == null || token == null || displayName == null || loginTypeStr == null) {
            return null;
        }
        
        int loginType = 0;
        LoginResult loginResult = null;
        
        try {
            loginType = Integer.valueOf(loginTypeStr);
            loginResult = new LoginResult(userId, token, displayName, loginType, bindUserId);
            
        } catch (NumberFormatException ex) {            
        }
        
        return loginResult;
    }
    
    public LoginResult parseOauthResult(String js_cmd) {
        Command cmd = parseJsUrl(js_cmd);
        LoginResult result = null;
        
        if (cmd == null
                || cmd.category == null
                || cmd.action == null
                || !cmd.category.equals("oauth")) {
            
            return null;
        }
        
        if (cmd.action.equals("failure")) {
            result = parseErrorResult(cmd.params);
        }
        else if (cmd.action.equals("weibo") || cmd.action.equals("urs")) {
            if (cmd.subAction == null) 
                return null;
            else if (cmd.subAction.equals("failure")) {
                result = parseErrorResult(cmd.params);
            } else if (cmd.subAction.equals("success")) {
                result = parseLoginResult(cmd.params);
            } else {
                return null;
            }
        } else {
            return null;
        }
        
        return result;
    }
    
    public Command parseCommand(String prefix, String url) {
        // url format = ^prefix[cat]/[action](/[subaction])?([?][param]=[value](&[param]=[value])*)?$
        
        if (!startsWithPrefix(prefix, url)) {
            return null;
        }
        
        String[] arr = url.substring(prefix.length()).split("/");
        
        Command cmd = new Command();
                
        String params = null;
        
        if (arr.length == 2) {
            String[] arr_action = arr[1].split("\\?");
            cmd.action = arr_action[0];
            cmd.subAction = null;
            
            if (arr_action.length > 1) {
                params = arr_action[1];
            }
        } else if (arr.length == 3) {
            cmd.action = arr[1];
            String[] arr_action = arr[2].split("\\?");
            cmd.subAction = arr_action[0];
            if (arr_action.length > 1) {
                params = arr_action[1];
            }
        } else {
            return null;
        }
        
        cmd.category = arr[0];
        cmd.params = parseQuery(params);
        
        return cmd;
    }

    private Command parseJsUrl(String js_cmd)
    {
        if (js_cmd == null || !isJsUrl(js_cmd)) {
            return null;
        }
        
        return parseCommand("mpayjs://", js_cmd);
    }
    
    /**
     * Returns null when query is null. It also returns null when any pair lacks "=" or holds a
     * malformed escape such as a bare "%", which throws away pairs already read. An empty query
     * such as "pay/success?" therefore gives null params.
     * Keys and values are decoded as UTF-8, and a later duplicate key overwrites an earlier one.
     */
    private HashMap parseQuery(String query) {
        if (query == null) {
            return null;
        }
        
        HashMap params = new HashMap();        
        
        String[] param_pairs = query.split("&");
        
        for (String pair : param_pairs) {
            // The pair splits at the first "=", so a value may itself hold "=": a=b=c gives key a
            // and value b=c.
            int index = pair.indexOf("=");
            
            if (index < 0) {
                return null;
            }
            
            try {
                String key = URLDecoder.decode(pair.substring(0, index), "UTF-8");
                String value = URLDecoder.decode(pair.substring(index + 1), "UTF-8");
                
                params.put(key, value);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Logger.log("parse query string for url-js-command failed.");
                return null;
            }            
        }
        
        return params;
    }
    
    /**
     * Set only by nav/go_back commands and read through isGoBackEnabled.
     */
    private boolean goBackEnabled;
    
    public void setGoBackEnabled(boolean enabled) {
        if (enabled) {
            goBackEnabled = true;
        } else {
            goBackEnabled = false;
        }
    }
    
    /**
     * Cleared by any silentpay command that has an action, and set again by one that has none.
     */
    private boolean navigable = true;
    
    public void setNavigable(boolean navi) {
        if (navi) {
            navigable = true;
        } else {
            navigable = false;
        }
    }
    
    /**
     * Tag handed from dispatchCommand to the handlers; the no-argument form uses "no_stats".
     */
    public static class StatsTag {
        public String statsTag;
        
        public StatsTag() {
            statsTag = "no_stats";
        }
        
        public StatsTag(String tag) {
            statsTag = tag;
        }
    }
    
    public boolean handleUrl(String url) {
        return dispatchCommand(url, new StatsTag());
    }
    
    public boolean dispatchCommand(String url, StatsTag tag) {       
        boolean handled = false;
        Command cmd = parseJsUrl(url);
        
        if (cmd == null || cmd.category == null) {
            return false;
        }
        
        handled = true;
        if (cmd.category.equals("errors")) {
            handleErrors(cmd);
        } else if (cmd.category.equals("pay")) {
            handlePay(cmd, tag.statsTag);
        } else if (cmd.category.equals("nav")) {
            handleGoBack(cmd);
        } else if (cmd.category.equals("silentpay")) {
            handleSilentPay(cmd, tag.statsTag);
        } else if (cmd.category.equals("stats")) {
            handleStats(cmd, tag.statsTag);
        } else if (cmd.category.equals("redirect")) {
            handleRedirect(cmd, tag.statsTag);
        } else if (cmd.category.equals("oauth")) {
            handleOauthFailure(cmd, tag.statsTag);
        } else {
            return false;
        }
                
        return handled;
    }
    
    /**
     * Decides whether a stats event qualifies: urs_register and ecard_pay need params,
     * ecard_recharge_pay always qualifies, and ecard_recharge_input qualifies only without params;
     * other actions do not.
     */
    private boolean handleStats(Command cmd, String statTag) {
        if (cmd.action == null) {
            return false;
        }
        
        boolean sending = false;
        
        if (cmd.action.equals("urs_register") && cmd.params != null) {
            sending = true;
        } else if (cmd.action.equals("ecard_recharge_pay") || (cmd.action.equals("ecard_pay") && cmd.params != null)) {
            sending = true;
        } else if (cmd.action.equals("ecard_recharge_input")) {
            if (cmd.params == null) {
                sending = true;
            }
        }
        
        return sending;
    }
    
    public boolean startsWithPrefix(String prefix, String url) {
        if (url == null || prefix == null) {
            return false;
        }
        
        return url.startsWith(prefix);
    }
    
    public boolean isLoginFailedUrl(String url) {
        if (url == null || !isMpayUrl(url)) {
            return false;
        }
        
        return (url.substring("mpay://".length()).startsWith("login-failed"));
    }
    
    public String getLoginFailedPayload(String url) {
        // format: mpay://login-failed/<payload>?params...
        
        String payload = null;
        
        try {
            final String prefix = "mpay://";
            int start = prefix.length() + "login-failed".length() + 1;
            int end = url.indexOf("?");
            
            if (end < 0) {
                payload = url.substring(start);
            } else {
                payload = url.substring(start, end);
            }
        } catch (IndexOutOfBoundsException e) {
            
        }
        
        return payload;
    }
    
    public String getQueryString(String url) {
        final String prefix = "mpay://";
        int start = prefix.length();
        
        String url_ = url.substring(start);
        int end = url_.indexOf("?");
        
        if (end < 0) {
            return null;
        }
        
        return url_.substring(end + 1);
    }
    
    /**
     * Only a bare oauth/failure, with no sub-action and no query, records failure for
     * finishByResult; it does not end the activity.
     */
    private boolean handleOauthFailure(Command cmd, String tag) {
        if (cmd.action == null) {
            return false;
        }

        boolean handled = false;
        
        if (cmd.subAction == null && cmd.params == null) {
            if (cmd.action.equals("failure")) {
                result = ResultState.failure;
                handled = true;
            }
        }
        
        return handled;
    }
    
    /**
     * pay/success with no sub-action or query finishes at once as success. pay/failure?redirect=N
     * and pay/unknown?redirect=N finish with state N through finishWithState and finishWithError,
     * giving results RESULT_FIRST_USER + 1 and + 2. A missing or non-integer redirect makes
     * parseInt throw NumberFormatException, and nothing happens.
     */
    private boolean handlePay(Command cmd, String tag) {
        if (cmd.action == null) {
            return false;
        }
        
        boolean handled = false;
        
        if (cmd.subAction == null && cmd.params == null) {
            if (cmd.action.equals("success")) {
                finishWithSuccess();
                handled = true;
            }
        } else if (cmd.params != null) {
            if (cmd.action.equals("failure")) {
                int code = 0;
                
                try {
                    final String STATE = "redirect";
                    code = Integer.parseInt((String)cmd.params.get(STATE));
                } catch (NumberFormatException ex) {
                    return handled;
                }

                finishWithState(code);
                
                handled = true;
            } else if (cmd.action.equals("unknown")) {
                int code = 0;
                
                try {
                    final String STATE = "redirect";
                    code = Integer.parseInt((String)cmd.params.get(STATE));
                } catch (NumberFormatException ex) {
                    return handled;
                }
                
                finishWithError(code);
                
                handled = true;
            }
        }
        
        return handled;
    }

    /**
     * Any silentpay command with an action turns navigation off and returns true. Only a bare
     * success, failure or unknown, with no sub-action and no query, also records the result for
     * finishByResult.
     */
    private boolean handleSilentPay(Command cmd, String tag) {    
        if (cmd.action == null) {            
            setNavigable(true);
            return false;
        }

        setNavigable(false);
        
        if (cmd.subAction == null && cmd.params == null) {
            if (cmd.action.equals("success")) {
                result = ResultState.success;
            } else if (cmd.action.equals("failure")) {
                result = ResultState.failure;
            } else if (cmd.action.equals("unknown")) {
                result = ResultState.unknown;
            }
        }
        
        return true;
    }
    
    /**
     * errors/error_id_token ends the activity through finishWithCancel, with result
     * RESULT_FIRST_USER + 5 and state 2.
     */
    private boolean handleErrors(Command cmd) {
        if (cmd.action == null) {
            return false;
        }

        boolean handled = false;
        
        if (cmd.action != null && cmd.action.equals("error_id_token")) {
            finishWithCancel();
            handled = true;
        }
        
        return handled;
    }

    /**
     * Only nav/go_back with enable exactly true or false changes goBackEnabled; any other value,
     * or a missing enable, leaves it as it was.
     */
    private boolean handleGoBack(Command cmd) {
        if (cmd.action == null) {
            return false;
        }
        
        boolean handled = false;
        
        if (cmd.action.equals("go_back") && cmd.params != null) {
            String enabled = (String)cmd.params.get("enable");
            
            if (enabled == null) {
                return false;
            }
            
            if (enabled.equals("true")) {
                setGoBackEnabled(true);
            } else if (enabled.equals("false")) {
                setGoBackEnabled(false);
            } else {
                return false;
            }
            
            handled = true;
        }
        
        return handled;    
    }
    
    private boolean handleRedirect(Command cmd, String tag) {
        if (cmd.action == null) {
            return false;
        }

        boolean handled = false;
        
        return handled;
    }
    
    public boolean isGoBackEnabled() {
        return goBackEnabled;
    }
    
    public boolean isNavigable() {
        return navigable;
    }
    
    /**
     * Outcome recorded by silentpay and oauth commands; it stays uninitialized until one of them
     * sets it.
     */
    public static enum ResultState {
        uninitialized,
        success,
        failure,
        unknown,        
    }
    
    private ResultState result = ResultState.uninitialized;
    /**
     * success finishes as success, and failure finishes as finishWithState(2) (result
     * RESULT_FIRST_USER + 1). unknown and uninitialized both finish as finishWithError(2) (result
     * RESULT_FIRST_USER + 2). Each case sends state 2.
     */
    public void finishByResult() {
        switch (result) {
        case success:
            finishWithSuccess();
            break;
        case failure:
            finishWithState(2);
            break;
        case unknown:
            finishWithError(2);
            break;
        default:
            finishWithError(2);
        }
    }
}
