/*
 * Wraps a game's account-server HTTP API. Each public method builds a URL from AppConfig.baseUrl
 * (or AppConfig.skrillUrl for the payment session) and the game id, collects form parameters, and
 * sends them through QueryBuilder.request with headers from buildHeaders. A 200 or 201 reply is
 * parsed from JSON into a small result object. Any other status is read by parseResponse into a
 * server code and reason, and chosen codes become an ApiException kind that callers test with the
 * isKindN methods. Transport failures become an ApiException whose text getErrorMessage picks from
 * the table the constructor fills. registerDevice returns a device id and a decoded key, which are
 * the same kinds of value that guestLogin, registerUser and logoutUser take to encrypt their JSON
 * payload with AesCipher.encryptAes.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.QueryBuilder;
import com.netease.mpay.widget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 游戏API处理
 */
public class GameApiClient {

    /**
     * api错误时的异常类
     */
    public final static class ApiException extends Exception {

        /**
         * Kept in its own field instead of being passed to super(), so Exception.getMessage()
         * returns null here and callers must read the text through getErrorMessage.
         */
        private String message; // 服务器错误信息
        /**
         * Stays 0 when the one-argument constructor is used. The methods below set it only from
         * specific server codes: 1311 gives 2, 1306 gives 4, 1312 gives 5, 1314 gives 6 and 1202
         * gives 7. Codes 1312 and 1314 are mapped only in guestLogin.
         */
        private int kind;

        public ApiException(String message) {
            super();
            this.message = message;
            this.kind = 0;
        }

        public ApiException(String message, int kind) {
            super();
            this.message = message;
            this.kind = kind;
        }

        /**
         * Each predicate compares kind with one fixed value, so an exception built without a kind
         * answers false to all of them.
         */
        public boolean isKind1() {
            return this.kind == 1;
        }

        public boolean isKind2() {
            return this.kind == 2;
        }

        public boolean isKind7() {
            return this.kind == 7;
        }

        public boolean isKind5() {
            return this.kind == 5;
        }

        public boolean isKind6() {
            return this.kind == 6;
        }

        public boolean isKind4() {
            return this.kind == 4;
        }

        public String getErrorMessage() {
            return this.message;
        }

    }

    /**
     * Result of guestLogin. Every field is read with a required getter from the reply's "user"
     * object, so a reply missing any of them fails the whole call.
     */
    public final static class GuestUser {
        public String userId;
        public String token;
        public String udid;
        public String displayUsername;
        public int loginType;
    }

    /**
     * Result of loginWithFacebook, loginWithGoogleOAuth, loginWithExtUser and registerUser.
     * bindUserId stays null when the reply has no bind_user_id, except in loginWithExtUser, which
     * requires it. deviceId is set only by registerUser.
     */
    public final static class LoginUser {
        public String userId;
        public String token;
        public int loginType;
        public String bindUserId = null;
        public String displayUsername = null;
        public String deviceId = null;
    }

    /**
     * 登录配置, 包括社区/积分系统, 资源更新配置, 支付通道
     */
    public class GameConfig {
        /**
         * Read with getLong from config.expire_time. This field is required, so if it is missing
         * fetchGameConfig throws instead of returning a partial config.
         */
        public long expireTime; // 截止时间

        /**
         * forum is the only module whose absence fails fetchGameConfig. The other modules fall
         * back to disabled, with status 3 and a null reason.
         */
        public boolean forumEnabled; // 社区是否可用
        public String forumReason;
        /**
         * When enabled is true the status is forced to 1. Otherwise it comes from the reply's
         * status, with 3 as the default. Points, share, mall, task, gamecenter and deposit follow
         * the same rule.
         */
        public int forumStatus;
        public String forumUrl;
        public String forumTitle;

        public boolean pointsEnabled;
        public String pointsReason;
        public int pointsStatus;
        public String pointsRuleUrl;
        public String pointsGuestRuleUrl;

        // 以下是功能开关
        public boolean shareEnabled;
        /**
         * Set to 3 whenever the share entry is absent.
         */
        public int shareStatus;
        public String shareReason;

        public boolean mallEnabled;
        public int mallStatus;
        public String mallReason;

        public boolean taskEnabled;
        public int taskStatus;
        public String taskReason;

        // 游戏中心
        public boolean gamecenterEnabled;
        /**
         * Same enabled, status and reason pattern as the other modules.
         */
        public int gamecenterStatus;
        public String gamecenterReason;
        
        public boolean depositEnabled;
        public int depositStatus;
        public String depositReason;

        // 以下参数表示游客登入, Facebook/google 第三方登入的按钮是否显示
        public boolean loginGuestEnabled;
        public boolean loginFacebookEnabled;
        public boolean loginGoogleEnabled;

        /**
         * False, with a null URL, when the register.mobile entry is absent.
         */
        public boolean registerMobileEnabled;

        /**
         * Null when the register.urs entry is absent. When the entry is present without a url,
         * optString returns an empty string instead.
         */
        public String registerUrsUrl;
        public String registerMobileUrl;

        /**
         * Each payment flag defaults to false both for a missing entry and for a missing key.
         */
        public boolean paymentwallEnabled;
        public boolean paymentwallHot;
        public boolean skrillEnabled;
        public boolean skrillHot;

        /**
         * Update entries use optBoolean, optLong and optInt with no explicit default. A present
         * entry missing these keys therefore gives false and 0, the same values an absent entry
         * gets in the catch.
         */
        public boolean darenUpdateEnabled;
        public long darenUpdateVersion;
        public int darenExpireTime;

        public boolean shareUpdateEnabled;
        public long shareUpdateVersion;

        public boolean mallUpdateEnabled;
        public long mallUpdateVersion;

        public boolean taskUpdateEnabled;
        public long taskUpdateVersion;
        
        public boolean gamecenterUpdateEnabled;
        public long gamecenterUpdateVersion;
    }

    /**
     * Result of registerDevice. key holds the bytes that ByteUtils.decode produces from the
     * reply's key string, and byte arrays of this kind are what the encrypting calls accept.
     */
    public static final class DeviceInfo {
        String id;
        String ursDeviceId;
        byte[] key;
    }

    /**
     * Code and reason read from an error body. A code of -1 marks a body that could not be parsed,
     * and the reason then holds the localized parse-error text, so it can always be shown to the
     * user.
     */
    private class ApiResponse {
        public int code;
        public String reason;

        public ApiResponse(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }
    }

    /*
     * *************************************************************************
     * private vars
     */
    private String gameId;
    /**
     * Maps QueryBuilder.RequestException codes to localized texts. The map is a raw HashMap with
     * autoboxed Integer keys, so lookups must pass an int, not a long or other number type, or
     * they miss and fall to the default text.
     */
    private HashMap errorMessages;
    private String defaultErrorMessage;
    /**
     * Needed after construction only for the connectivity lookup in isCmwapNetwork.
     */
    private Context context;
    private Resources resources;
    /**
     * Last dot-separated segment of the package name, used with appVersion in the User-agent. Both
     * become empty strings if the package lookup throws.
     */
    private String appName;
    private String appVersion;

    /*
     * *************************************************************************
     * constructors and initialization
	 */

    public GameApiClient(Context context, String gameId) {
        // resources must be assigned before initErrorMessages runs, because that method reads
        // every string through this.resources rather than through its context argument.
        this.context = context;
        this.gameId = gameId;

        this.resources = context.getResources();

        initErrorMessages(context);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // For a package a.b.game this yields "game". A name with no dot gives lastIndexOf -1,
            // so substring(0) keeps the whole name.
            this.appName = packageInfo.packageName.substring(packageInfo.packageName
                    .lastIndexOf(".") + 1);
            // versionCode is sent later as the gv parameter of fetchGameConfig, as well as in the
            // User-agent.
            this.appVersion = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            this.appName = "";
            this.appVersion = "";
        }
    }

    /**
     * Reads code and reason from a non-success body. If the body is not a JSON object, lacks code
     * or reason, or has a code that is not an integer, the result is code -1 plus the parse-error
     * text. Callers comparing the code with 1306, 1311 and the like then fall through to their
     * plain ApiException branch.
     */
    private ApiResponse parseResponse(String response) {
        String parseErrorMessage = resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);
        Integer code;
        JSONObject data;
        try {
            JSONTokener jsonParser = new JSONTokener(new String(response));
            // nextValue may return a JSONArray, a String or a number for a non-object body. The
            // cast turns those cases into ClassCastException, which is caught above the generic
            // parse failure.
            data = (JSONObject) jsonParser.nextValue();
        } catch (ClassCastException e) {
            return new ApiResponse(-1, parseErrorMessage);
        } catch (JSONException e) {
            return new ApiResponse(-1, parseErrorMessage);
        }
        try {
            // getString also accepts a numeric code, so both "1306" and 1306 in the JSON become
            // 1306 here.
            code = Integer.valueOf(data.getString("code"));
            return new ApiResponse(code, data.getString("reason"));
        } catch (JSONException e) {
            return new ApiResponse(-1, parseErrorMessage);
        } catch (NumberFormatException e) {
            return new ApiResponse(-1, parseErrorMessage);
        }
    }

    /**
     * Codes with no entry get defaultErrorMessage. Codes 3 and 4 have entries, but on a cmwap
     * connection their text is replaced. For example, code 4 with an active mobile network whose
     * extra info is "cmwap" returns the cmwap bad-network text instead of the client-protocol
     * text.
     */
    private String getErrorMessage(int error) {
        String message = (String) errorMessages.get(error);
        if (message == null) {
            message = defaultErrorMessage;
        } else if ((error == 4 || error == 3) && isCmwapNetwork()) {
            message = this.resources
                    .getString(R.string.netease_mpay__login_network_err_cmwap_bad_network);
        }

        return message;
    }

    /**
     * The lint suppression covers the Integer-keyed HashMap. Codes 1 to 8 each receive one string,
     * and any other code falls back to defaultErrorMessage through getErrorMessage.
     */
    @SuppressLint("UseSparseArrays")
    private void initErrorMessages(Context context) {
        this.errorMessages = new HashMap();
        this.errorMessages
                .put(4, this.resources
                        .getString(R.string.netease_mpay__login_network_err_client_protocol));
        this.errorMessages
                .put(5, this.resources
                        .getString(R.string.netease_mpay__login_network_err_request_method));
        this.errorMessages
                .put(2, this.resources
                        .getString(R.string.netease_mpay__login_network_err_server_status));
        this.errorMessages
                .put(3, this.resources
                        .getString(R.string.netease_mpay__login_network_err_server_read));
        this.errorMessages
                .put(1, this.resources
                        .getString(R.string.netease_mpay__login_network_err_param_encoding));
        this.errorMessages
                .put(6, this.resources
                        .getString(R.string.netease_mpay__login_network_err_no_perr_certificate));
        this.errorMessages
                .put(8,
                        this.resources
                                .getString(R.string.netease_mpay__login_network_err_no_perr_certificate_date_error));
        this.errorMessages
                .put(7, this.resources
                        .getString(R.string.netease_mpay__login_network_err_invalid_url_address));
        this.defaultErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_fetchurl_others);
    }

    /**
     * A fresh header map is built for every request. If anything in the User-agent assembly
     * throws, the header falls back to the fixed product token with the a0.9.6 client version
     * alone.
     */
    private HashMap buildHeaders() {
        HashMap result = new HashMap();
        result.put("Content-type", "application/x-www-form-urlencoded");
        result.put("Accept-Language", DeviceUtils.getLocaleTag());
        try {

            String phoneModel = Build.MODEL;
            String androidVersion = String.valueOf(Build.VERSION.SDK_INT);

            // The User-agent has the form app/version product/a0.9.6 (model;sdk). For example,
            // appName game, versionCode 12, model Pixel and SDK 30 give "game/12 …/a0.9.6
            // (Pixel;30)".
            String uaExtra = this.appName + "/" + this.appVersion;
            uaExtra += " " + "NeteaseMobileGame" + "/" + "a0.9.6";
            // Caps the device model at 50 characters so an unusually long Build.MODEL does not
            // bloat the header. registerDevice applies the same cap.
            if (phoneModel.length() > 50) {
                phoneModel = phoneModel.substring(0, 50);
            }
            uaExtra += " " + "(" + phoneModel + ";" + androidVersion + ")";
            result.put("User-agent", uaExtra);
        } catch (Exception e) {
            result.put("User-agent", "NeteaseMobileGame/" + "a0.9.6");
        }
        return result;
    }

    /**
     * Returns true only when there is an active, available network whose type name is "mobile" and
     * whose extra info equals "cmwap". A null active network, or any other type, gives false.
     */
    private boolean isCmwapNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable()) {
            String typeName = activeInfo.getTypeName();
            if (typeName.equals("mobile")) {
                String extraName = activeInfo.getExtraInfo();
                if ("cmwap".equals(extraName)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike the other calls, this one uses its own gameId argument instead of this.gameId. It
     * puts the id, token and version into the URL query and passes a null parameter list. It
     * returns order.status from a 200 or 201 body.
     */
    public int getOrderStatus(String userId, String gameId, String token, String orderId)
            throws ApiException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("id", userId));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));

        String url = AppConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + ".json?"
                + QueryBuilder.build(params);
        QueryBuilder.Response response = null;
        String parseErrorMessage = resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);
        try {
            response = QueryBuilder.request(0, url, this.buildHeaders(),
                    (ArrayList) null, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }
        // Only 200 and 201 count as success here and in every other method. Any other status,
        // including other 2xx codes, goes to the error-body branch.
        if (response.statusCode == 200 || response.statusCode == 201) {
            JSONObject data;
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {

                // A parsed body without order.status is reported with the generic server-error
                // text, not the parse-error text.
                return data.getJSONObject("order").getInt("status");

            } catch (JSONException e) {
                throw new ApiException(this.resources
                        .getString(R.string.netease_mpay__login_network_err_server));
            }
        } else {
            // Server code 1306 is the only code that gets a kind (4) here. Every other failure
            // carries the reason with kind 0.
            if (parseResponse(new String(response.body)).code == 1306) {
                throw new ApiException(parseResponse(new String(response.body)).reason, 4);
            } else {
                throw new ApiException(parseResponse(new String(response.body)).reason);
            }

        }
    }

    /*
     * *************************************************************************
     * actions implementation
	 */
    public GuestUser guestLogin(String deviceId, byte[] key, String udid) throws ApiException {
        // Uses this.gameId and the caller's deviceId in the path. The only payload is an encrypted
        // JSON object, which is empty when udid is null.
        String url = AppConfig.baseUrl + "/games/" + this.gameId + "/devices/" + deviceId
                + "/users/by_guest";
        QueryBuilder.Response response = null;
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);

        ArrayList params = new ArrayList();
        JSONObject jsData = new JSONObject();
        String strParams = null;
        try {
            if (udid != null) {
                jsData.put("udid", udid);
            }

            // getBytes uses the platform default charset, UTF-8 on Android. The ciphertext is
            // text-encoded by ByteUtils.encode and sent as the single "params" field next to cv
            // and lang.
            byte[] dataBytes = AesCipher.encryptAes(jsData.toString().getBytes(), key);
            strParams = ByteUtils.encode(dataBytes);
            params.add(new BasicNameValuePair("params", strParams));
            params.add(new BasicNameValuePair("cv", "a0.9.6"));
            params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        } catch (JSONException e) {
            throw new ApiException(parseErrorMessage);
        }
        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }
        if (response.statusCode == 200 || response.statusCode == 201) {
            JSONObject data;
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {
                GuestUser user = new GuestUser();
                JSONObject userData = data.getJSONObject("user");
                user.userId = userData.getString("id");
                user.token = userData.getString("token");
                user.udid = userData.getString("udid");
                user.displayUsername = userData.getString("display_username");
                // login_type must be an integer or a numeric string; anything else fails the call
                // with the server-error text.
                user.loginType = userData.getInt("login_type");
                return user;
            } catch (JSONException e) {
                throw new ApiException(this.resources
                        .getString(R.string.netease_mpay__login_network_err_server));
            }
        } else {
            // guestLogin maps more codes than any other call: 1311 gives kind 2, 1312 gives 5,
            // 1314 gives 6 and 1202 gives 7.
            ApiResponse apiResponse = parseResponse(new String(response.body));
            if (apiResponse.code == 1311) {
                throw new ApiException(apiResponse.reason, 2);
            } else if (apiResponse.code == 1312) {
                throw new ApiException(apiResponse.reason, 5);
            } else if (apiResponse.code == 1314) {
                throw new ApiException(apiResponse.reason, 6);
            } else if (apiResponse.code == 1202) {
                throw new ApiException(apiResponse.reason, 7);
            } else {
                throw new ApiException(apiResponse.reason);
            }
        }
    }

    /**
     * Sends the external user id and access token as plain form fields, with no device-key
     * encryption, to the by_oauth/facebook path. In the reply, bind_user_id is optional and
     * display_username is required.
     */
    public LoginUser loginWithFacebook(String deviceId, String fbAccessToken, String fbUserId)
            throws ApiException {

        String url = AppConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId
                + "/users/by_oauth/facebook";
        QueryBuilder.Response response = null;
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);

        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("ext_user_id", fbUserId));
        params.add(new BasicNameValuePair("ext_access_token", fbAccessToken));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }

        if (response.statusCode == 200 || response.statusCode == 201) {
            JSONObject data;
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {
                LoginUser user = new LoginUser();
                JSONObject userData = data.getJSONObject("user");
                user.userId = userData.getString("id");
                user.token = userData.getString("token");
                user.loginType = userData.getInt("login_type");
                // The inner try lets a missing bind_user_id leave the field null instead of
                // failing the whole login.
                try {
                    user.bindUserId = userData.getString("bind_user_id");
                } catch (JSONException e) {
                    user.bindUserId = null;
                }
                user.displayUsername = userData.getString("display_username");
                return user;
            } catch (JSONException e) {
                throw new ApiException(this.resources
                        .getString(R.string.netease_mpay__login_network_err_server));
            }
        } else {
            // Only 1311 and 1202 are mapped here. A 1306 reply from this path arrives with kind 0,
            // unlike loginWithGoogleOAuth.
            ApiResponse apiResponse = parseResponse(new String(response.body));
            if (apiResponse.code == 1311) {
                throw new ApiException(apiResponse.reason, 2);
            } else if (apiResponse.code == 1202) {
                throw new ApiException(apiResponse.reason, 7);
            } else {
                throw new ApiException(apiResponse.reason);
            }

        }
    }

    /**
     * Same request and parsing as loginWithFacebook except for the by_oauth/google path and the
     * extra mapping of code 1306 to kind 4.
     */
    public LoginUser loginWithGoogleOAuth(String deviceId, String googleAccessToken,
            String googleUserId) throws ApiException {

        String url = AppConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId
                + "/users/by_oauth/google";
        QueryBuilder.Response response = null;
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);

        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("ext_user_id", googleUserId));
        params.add(new BasicNameValuePair("ext_access_token", googleAccessToken));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }

        if (response.statusCode == 200 || response.statusCode == 201) {
            JSONObject data;
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {
                LoginUser user = new LoginUser();
                JSONObject userData = data.getJSONObject("user");
                user.userId = userData.getString("id");
                user.token = userData.getString("token");
                user.loginType = userData.getInt("login_type");
                try {
                    user.bindUserId = userData.getString("bind_user_id");
                } catch (JSONException e) {
                    user.bindUserId = null;
                }
                user.displayUsername = userData.getString("display_username");
                return user;
            } catch (JSONException e) {
                throw new ApiException(this.resources
                        .getString(R.string.netease_mpay__login_network_err_server));
            }
        } else {
            ApiResponse apiResponse = parseResponse(new String(response.body));
            if (apiResponse.code == 1311) {
                throw new ApiException(apiResponse.reason, 2);
            } else if (apiResponse.code == 1202) {
                throw new ApiException(apiResponse.reason, 7);
            } else if (apiResponse.code == 1306) {
                throw new ApiException(apiResponse.reason, 4);
            } else {
                throw new ApiException(apiResponse.reason);
            }

        }
    }

    /**
     * Routes through loginWithExtUser to the same facebook path. The caller's current userId and
     * token are added as bind_user_id and bind_token, and the reply must then contain
     * bind_user_id.
     */
    public LoginUser loginWithFacebookToken(String deviceId, String actualFbUserId,
            String fbAccessToken, String userId, String token) throws ApiException {
        return loginWithExtUser(AppConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId
                + "/users/by_oauth/facebook",
                deviceId,
                actualFbUserId,
                fbAccessToken,
                userId,
                token);
    }

    /**
     * authorizeCode is sent in the ext_user_id slot and idToken in the ext_access_token slot of
     * loginWithExtUser, together with the bind_user_id and bind_token of the current user.
     */
    public LoginUser loginWithGoogle(String deviceId, String authorizeCode, String idToken,
            String userId, String token) throws ApiException {
        return loginWithExtUser(AppConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId
                + "/users/by_oauth/google",
                deviceId,
                authorizeCode,
                idToken,
                userId,
                token);
    }

    /**
     * Requires game.config with expire_time, updates, modules, payments and modules.forum; if any
     * of these is missing, the call fails with the parse-error text. Every other module, login,
     * register, payment and update entry is read in its own try block with a fallback, so one bad
     * entry does not discard the rest.
     */
    public GameConfig fetchGameConfig() throws ApiException {
        String url = AppConfig.baseUrl + "/games/" + gameId + "/config";
        QueryBuilder.Response response = null;
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);

        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        // Sends the app versionCode as text, or an empty string if the package lookup in the
        // constructor failed.
        params.add(new BasicNameValuePair("gv", "" + this.appVersion));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        try {
            response = QueryBuilder.request(0, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }
        if (response.statusCode == 200 || response.statusCode == 201) {
            JSONObject data;
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {
                JSONObject configEntry = data.getJSONObject("game").getJSONObject("config");
                GameConfig gameConfig = new GameConfig();

                gameConfig.expireTime = configEntry.getLong("expire_time");

                JSONObject updatesEntry = configEntry.getJSONObject("updates");

                JSONObject modulesEntry = configEntry.getJSONObject("modules");
                JSONObject paymentsEntry = configEntry.getJSONObject("payments");

                // 社区
                JSONObject forum = modulesEntry.getJSONObject("forum");
                gameConfig.forumEnabled = forum.optBoolean("enabled", false);
                // Example: enabled true gives status 1; enabled false with status 2 gives 2;
                // neither key present gives 3.
                gameConfig.forumStatus = gameConfig.forumEnabled ? 1 : forum
                        .optInt("status", 3);
                gameConfig.forumReason = forum.optString("reason");
                gameConfig.forumTitle = forum.optString("title");
                gameConfig.forumUrl = forum.optString("url");

                // 积分
                try {
                    JSONObject points = modulesEntry.getJSONObject("points");
                    gameConfig.pointsEnabled = points.optBoolean("enabled", false);
                    gameConfig.pointsStatus = gameConfig.pointsEnabled ? 1 :
                            points.optInt("status", 3);
                    gameConfig.pointsReason = points.optString("reason");
                    gameConfig.pointsRuleUrl = points.optString("rule_url");
                    gameConfig.pointsGuestRuleUrl = points.optString("guest_rule_url");
                } catch (JSONException e) {
                    gameConfig.pointsEnabled = false;
                    gameConfig.pointsStatus = 3;
                    gameConfig.pointsReason = null;
                    gameConfig.pointsRuleUrl = null;
                    gameConfig.pointsGuestRuleUrl = null;
                }

                // 分享
                try {
                    JSONObject share = modulesEntry.getJSONObject("share");
                    gameConfig.shareEnabled = share.optBoolean("enabled", false);
                    gameConfig.shareStatus = gameConfig.shareEnabled ? 1 : share
                            .optInt("status", 3);
                    gameConfig.shareReason = share.optString("reason");
                } catch (JSONException e) {
                    gameConfig.shareEnabled = false;
                    gameConfig.shareStatus = 3;
                    gameConfig.shareReason = null;
                }

                // 商城
                try {
                    JSONObject mall = modulesEntry.getJSONObject("mall");
                    gameConfig.mallEnabled = mall.optBoolean("enabled", false);
                    gameConfig.mallStatus = gameConfig.mallEnabled ? 1 : mall
                            .optInt("status", 3);
                    gameConfig.mallReason = mall.optString("reason");
                } catch (JSONException e) {
                    gameConfig.mallEnabled = false;
                    gameConfig.mallStatus = 3;
                    gameConfig.mallReason = null;
                }

                // 任务
                try {
                    JSONObject task = modulesEntry.getJSONObject("task");
                    gameConfig.taskEnabled = task.optBoolean("enabled", false);
                    gameConfig.taskStatus = gameConfig.taskEnabled ? 1 : task
                            .optInt("status", 3);
                    gameConfig.taskReason = task.optString("reason");
                } catch (JSONException e) {
                    gameConfig.taskEnabled = false;
                    gameConfig.taskStatus = 3;
                    gameConfig.taskReason = null;
                }     
             
                // 游戏中心
                try {
                    JSONObject gamecenter = modulesEntry.getJSONObject("gamecenter");
                    gameConfig.gamecenterEnabled = gamecenter.optBoolean("enabled", false);
                    gameConfig.gamecenterStatus = gameConfig.gamecenterEnabled ? 1 : gamecenter
                            .optInt("status", 3);
                    gameConfig.gamecenterReason = gamecenter.optString("reason");
                } catch (JSONException e) {
                    gameConfig.gamecenterEnabled = false;
                    gameConfig.gamecenterStatus = 3;
                    gameConfig.gamecenterReason = null;
                }
                
                // 充值
                try {
                    JSONObject deposit = modulesEntry.getJSONObject("deposit");
                    gameConfig.depositEnabled = deposit.optBoolean("enabled", false);
                    gameConfig.depositStatus = gameConfig.depositEnabled ? 1 : deposit
                            .optInt("status", 3);
                    gameConfig.depositReason = deposit.optString("reason");
                } catch (JSONException e) {
                    gameConfig.depositEnabled = false;
                    gameConfig.depositStatus = 3;
                    gameConfig.depositReason = null;
                }
                
         
                try {
                    // org.json treats "login.guest" as one literal key, not a nested path, so the
                    // reply must use the dotted name as a key of modules.
                    JSONObject loginGuestEntry = modulesEntry.getJSONObject("login.guest");
                    gameConfig.loginGuestEnabled = loginGuestEntry
                            .optBoolean("enabled", true);
                } catch (JSONException e) {
                    gameConfig.loginGuestEnabled = true;
                }

                try {
                    JSONObject loginFacebookEntry = modulesEntry.getJSONObject("login.facebook");
                    gameConfig.loginFacebookEnabled = loginFacebookEntry.optBoolean(
                            "enabled",
                            true);
                } catch (JSONException e) {
                    // Only the facebook and google login entries log the lookup failure. The other
                    // optional entries fall back silently.
                    Logger.log(e.getMessage());
                    gameConfig.loginFacebookEnabled = true;
                }

                try {
                    JSONObject loginGoogleEntry = modulesEntry.getJSONObject("login.google");
                    gameConfig.loginGoogleEnabled = loginGoogleEntry.optBoolean("enabled", true);
                } catch (JSONException e) {
                    Logger.log(e.getMessage());
                    gameConfig.loginGoogleEnabled = true;
                }

                try {
                    JSONObject registerMobileEntry = modulesEntry.getJSONObject("register.mobile");
                    gameConfig.registerMobileEnabled = registerMobileEntry
                            .optBoolean("enabled", false);
                    gameConfig.registerMobileUrl = registerMobileEntry.optString("url");
                } catch (JSONException e) {
                    gameConfig.registerMobileEnabled = false;
                    gameConfig.registerMobileUrl = null;
                }

                try {
                    JSONObject registerUrsEntry = modulesEntry.getJSONObject("register.urs");
                    gameConfig.registerUrsUrl = registerUrsEntry.optString("url");
                } catch (JSONException e) {
                    gameConfig.registerUrsUrl = null;
                }

                // 支付
                try {
                    JSONObject pwEntry = paymentsEntry.getJSONObject("paymentwall");
                    gameConfig.paymentwallEnabled = pwEntry.optBoolean("enabled", false);
                    gameConfig.paymentwallHot = pwEntry.optBoolean("hot", false);
                } catch (JSONException e) {
                    gameConfig.paymentwallEnabled = false;
                    gameConfig.paymentwallHot = false;
                }
                try {
                    JSONObject skrillEntry = paymentsEntry.getJSONObject("skrill");
                    gameConfig.skrillEnabled = skrillEntry.optBoolean("enabled", false);
                    gameConfig.skrillHot = skrillEntry.optBoolean("hot", false);
                } catch (JSONException e) {
                    gameConfig.skrillEnabled = false;
                    gameConfig.skrillHot = false;
                }

                // 资源更新
                try {
                    JSONObject darenEntry = updatesEntry.getJSONObject("daren");
                    // With no default given, a present entry lacking these keys yields false, 0
                    // and 0.
                    gameConfig.darenUpdateEnabled = darenEntry.optBoolean("enabled");
                    gameConfig.darenUpdateVersion = darenEntry.optLong("version");
                    gameConfig.darenExpireTime = darenEntry.optInt("expire_time");
                } catch (JSONException e) {
                    gameConfig.darenUpdateEnabled = false;
                    gameConfig.darenUpdateVersion = 0;
                    gameConfig.darenExpireTime = 0;
                }

                try {
                    JSONObject shareEntry = updatesEntry.getJSONObject("share");
                    gameConfig.shareUpdateEnabled = shareEntry.optBoolean("enabled");
                    gameConfig.shareUpdateVersion = shareEntry.optLong("version");
                } catch (JSONException e) {
                    gameConfig.shareUpdateEnabled = false;
                    gameConfig.shareUpdateVersion = 0;
                }

                try {
                    JSONObject mallEntry = updatesEntry.getJSONObject("mall");
                    gameConfig.mallUpdateEnabled = mallEntry.optBoolean("enabled");
                    gameConfig.mallUpdateVersion = mallEntry.optLong("version");
                } catch (JSONException e) {
                    gameConfig.mallUpdateEnabled = false;
                    gameConfig.mallUpdateVersion = 0;
                }

                try {
                    JSONObject taskEntry = updatesEntry.getJSONObject("task");
                    gameConfig.taskUpdateEnabled = taskEntry.optBoolean("enabled");
                    gameConfig.taskUpdateVersion = taskEntry.optLong("version");
                } catch (JSONException e) {
                    gameConfig.taskUpdateEnabled = false;
                    gameConfig.taskUpdateVersion = 0;
                }
                
                try {
                    JSONObject gamecenterEntry = updatesEntry.getJSONObject("gamecenter");
                    gameConfig.gamecenterUpdateEnabled = gamecenterEntry.optBoolean("enabled");
                    gameConfig.gamecenterUpdateVersion = gamecenterEntry.optLong("version");
                } catch (JSONException e) {
                	gameConfig.gamecenterUpdateEnabled = false;
                	gameConfig.gamecenterUpdateVersion = 0;
                }

                // Only reached after every optional block has either read its entry or applied its
                // fallback.
                return gameConfig;
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
        } else {
            // fetchGameConfig maps no server codes, so every failure here has kind 0.
            ApiResponse apiResponse = parseResponse(new String(response.body));
            throw new ApiException(apiResponse.reason);
        }
    }

    /**
     * Encrypts {"token": token} with the device key and posts it to the user's logout path.
     * Success returns nothing. Any other status throws with the server reason, or with the
     * parse-error text if the body is unreadable.
     */
    public void logoutUser(String deviceId, byte[] key, String token, String userId)
            throws ApiException {
        QueryBuilder.Response response = null;
        String url = AppConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/"
                + userId + "/logout";
        ArrayList params = new ArrayList();
        String strParams = null;
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("token", token);
        // Built from a map, so no JSONException can arise and no catch is needed, unlike
        // guestLogin and registerUser.
        JSONObject jsData = new JSONObject(datas);

        byte[] dataBytes = AesCipher.encryptAes(jsData.toString().getBytes(), key);
        strParams = ByteUtils.encode(dataBytes);
        params.add(new BasicNameValuePair("params", strParams));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));

        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }
        // The body of a successful reply is not read.
        if (response.statusCode == 200 || response.statusCode == 201) {

        } else {
            throw new ApiException(parseResponse(new String(response.body)).reason);
        }
    }

    /**
     * Returns true when a 200 or 201 reply contains a user object. Codes 1306 and 1200 return
     * false instead of throwing, while 1311 and 1202 throw with kinds 2 and 7. username is sent
     * only when loginType is 1.
     */
    public boolean checkUser(String userId, String deviceId, String token, String username,
            int loginType) throws ApiException {
        String url = AppConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/"
                + userId;
        QueryBuilder.Response response = null;
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("token", token));
        if (loginType == 1) {
            params.add(new BasicNameValuePair("username", username));
        }
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);
        try {
            response = QueryBuilder.request(0, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }
        JSONObject data;
        if (response.statusCode == 200 || response.statusCode == 201) {
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {
                // The user object is only checked for presence; its contents are ignored.
                data.getJSONObject("user");
                return true;
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
        } else {
            ApiResponse apiResponse = parseResponse(new String(response.body));
            if (apiResponse.code == 1311) {
                throw new ApiException(apiResponse.reason, 2);
            } else if (apiResponse.code == 1202) {
                throw new ApiException(apiResponse.reason, 7);
            } else if (apiResponse.code == 1306 || apiResponse.code == 1200) {
                return false;
            } else {
                throw new ApiException(apiResponse.reason);
            }

        }

    }

    /**
     * systemType is sent as "version" and systemVersion as "system_version". The model is cut to
     * 50 characters, matching the User-agent rule. The reply must carry device.id,
     * device.urs_device_id and device.key; if any is missing, the call fails with the server-error
     * text.
     */
    public DeviceInfo registerDevice(int systemType, String mac, String model, int systemVersion,
            String resolution, String uniqueId) throws ApiException {
        String url = AppConfig.baseUrl + "/games/" + this.gameId + "/devices";
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("version", systemType + ""));
        if (model.length() > 50) {
            model = model.substring(0, 50);
        }
        params.add(new BasicNameValuePair("device_type", model));
        params.add(new BasicNameValuePair("system_name", "android"));
        params.add(new BasicNameValuePair("system_version", systemVersion + ""));
        params.add(new BasicNameValuePair("resolution", resolution));
        params.add(new BasicNameValuePair("mac", mac));
        params.add(new BasicNameValuePair("unique_id", uniqueId));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));

        QueryBuilder.Response response = null;

        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);
        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }
        JSONObject data;
        if (response.statusCode == 200 || response.statusCode == 201) {
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {
                DeviceInfo dev = new DeviceInfo();
                JSONObject deviceJson = data.getJSONObject("device");
                dev.id = deviceJson.getString("id");
                dev.ursDeviceId = deviceJson.getString("urs_device_id");
                // The key arrives as a string and is turned into bytes here. Those bytes are what
                // the encrypting calls pass to AesCipher.encryptAes.
                dev.key = ByteUtils.decode(deviceJson.getString("key"));
                return dev;
            } catch (JSONException e) {
                throw new ApiException(this.resources
                        .getString(R.string.netease_mpay__login_network_err_server));
            }
        } else {
            // Device registration maps no server codes to kinds.
            throw new ApiException(parseResponse(new String(response.body)).reason);
        }
    }

    /**
     * Username, password and account travel only inside the encrypted params field. password_level
     * is added only when level is 0 or more, so any negative level leaves it out.
     */
    public LoginUser registerUser(String deviceId, byte[] key, String username, String password,
            String account, int level) throws ApiException {
        String url = AppConfig.baseUrl + "/games/" + this.gameId + "/devices/" + deviceId + "/users";
        QueryBuilder.Response response = null;
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);
        JSONObject jsData = new JSONObject();
        String strParams = null;
        try {
            jsData.put("username", username);
            jsData.put("password", password);
            jsData.put("unique_id", account);
            if (level >= 0) {
                jsData.put("password_level", level);
            }

            byte[] dataBytes = AesCipher.encryptAes(jsData.toString().getBytes(), key);
            strParams = ByteUtils.encode(dataBytes);

        } catch (JSONException e) {
            throw new ApiException(parseErrorMessage);
        }
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("params", strParams));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }

        JSONObject data;

        if (response.statusCode == 200 || response.statusCode == 201) {
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }

            try {
                LoginUser user = new LoginUser();
                JSONObject userJson = data.getJSONObject("user");
                user.userId = userJson.getString("id");
                user.token = userJson.getString("token");
                user.loginType = userJson.getInt("login_type");
                // Copied from the argument, not from the reply; registerUser is the only call that
                // fills this field.
                user.deviceId = deviceId;
                user.displayUsername = userJson.getString("display_username");
                try {
                    user.bindUserId = userJson.getString("bind_user_id");
                } catch (JSONException e) {
                    user.bindUserId = null;
                }
                return user;
            } catch (JSONException e) {
                throw new ApiException(this.resources
                        .getString(R.string.netease_mpay__login_network_err_server));
            }
        } else {
            // Maps 1311 to kind 2 and 1202 to kind 7, the same as loginWithFacebook.
            ApiResponse apiResponse = parseResponse(new String(response.body));
            if (apiResponse.code == 1311) {
                throw new ApiException(apiResponse.reason, 2);
            } else if (apiResponse.code == 1202) {
                throw new ApiException(apiResponse.reason, 7);
            } else {
                throw new ApiException(apiResponse.reason);
            }
        }
    }

    /**
     * Shared by loginWithFacebookToken and loginWithGoogle, which build the full URL. The deviceId
     * parameter is not read here. bind_user_id is required in the reply, so a reply without it
     * fails with the server-error text.
     */
    private LoginUser loginWithExtUser(String url, String deviceId, String userId,
            String accessToken, String loginUserId, String loginToken) throws ApiException {
        QueryBuilder.Response response = null;
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("ext_user_id", userId));
        params.add(new BasicNameValuePair("ext_access_token", accessToken));
        params.add(new BasicNameValuePair("bind_user_id", loginUserId));
        params.add(new BasicNameValuePair("bind_token", loginToken));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }
        JSONObject data;
        if (response.statusCode == 200 || response.statusCode == 201) {
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                data = (JSONObject) jsonParser.nextValue();
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
            try {
                LoginUser user = new LoginUser();
                JSONObject userJson = data.getJSONObject("user");
                user.userId = userJson.getString("id");
                user.token = userJson.getString("token");
                user.loginType = userJson.getInt("login_type");
                user.bindUserId = userJson.getString("bind_user_id");
                user.displayUsername = userJson.getString("display_username");
                return user;
            } catch (JSONException e) {
                throw new ApiException(this.resources
                        .getString(R.string.netease_mpay__login_network_err_server));
            }
        } else {

            // Maps 1311 to kind 2, 1202 to kind 7 and 1306 to kind 4.
            ApiResponse apiResponse = parseResponse(new String(response.body));
            if (apiResponse.code == 1311) {
                throw new ApiException(apiResponse.reason, 2);
            } else if (apiResponse.code == 1202) {
                throw new ApiException(apiResponse.reason, 7);
            } else if (apiResponse.code == 1306) {
                throw new ApiException(apiResponse.reason,
                        4);
            } else {
                throw new ApiException(apiResponse.reason);
            }
        }
    }

    /**
     * Fetches a URL for the outgoing id under the user's path and returns outgoing.url from the
     * reply. token, cv and lang are sent first, then each pair from query.
     */
    public String getOutgoingUrl(String userId, String deviceId, String token, String outgoingId,
            String query) throws ApiException {
        String url = AppConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/"
                + userId + "/outgoings/" + outgoingId;
        QueryBuilder.Response response = null;
        String parseErrorMessage = this.resources
                .getString(R.string.netease_mpay__login_network_err_data_parsing);

        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("cv", "a0.9.6"));
        params.add(new BasicNameValuePair("lang", DeviceUtils.getLanguageCode()));
        // 附加参数格式为 key=value&key=value, 为 null 时忽略, 缺少 "=" 时视为解析错误
        try {
            // Example: "a=1&b=2" adds a=1 and b=2, and "a=" adds a with an empty value. An empty
            // string splits to one empty pair, whose indexOf is -1, so it is reported as a parse
            // error rather than ignored. Only a null query is skipped.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int index = pair.indexOf("=");
                // substring(0, -1) raises StringIndexOutOfBoundsException, a subclass of
                // IndexOutOfBoundsException, which the catch below turns into the parse-error
                // text.
                params.add(new BasicNameValuePair(pair.substring(0, index),
                        pair.substring(index + 1)));
            }
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
            throw new ApiException(parseErrorMessage);
        }
        try {
            response = QueryBuilder.request(0, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }

        if (response.statusCode == 200 || response.statusCode == 201) {
            try {
                JSONTokener jsonParser = new JSONTokener(new String(response.body));
                // A success body without outgoing.url is reported with the parse-error text here,
                // not with the server-error text that the login calls use.
                return ((JSONObject) jsonParser.nextValue()).getJSONObject("outgoing")
                        .getString("url");
            } catch (ClassCastException e) {
                throw new ApiException(parseErrorMessage);
            } catch (JSONException e) {
                throw new ApiException(parseErrorMessage);
            }
        } else {
            ApiResponse apiResponse = parseResponse(new String(response.body));
            // Only 1306 is mapped (to kind 4); every other server code throws with kind 0.
            if (apiResponse.code == 1306) {
                throw new ApiException(apiResponse.reason, 4);
            } else {
                throw new ApiException(apiResponse.reason);
            }
        }
    }

    /**
     * Posts to AppConfig.skrillUrl instead of baseUrl, without cv or lang. The language comes from
     * the default locale, for example "en". The session id is taken from the response headers, not
     * the body, and the method returns null when no header holds a SESSION_ID= segment.
     */
    public String getPaymentSessionId(String pay_to_email, String amount, String out_trade_no,
            String currency, String productName) throws ApiException {

        QueryBuilder.Response response = null;

        String url = AppConfig.skrillUrl;
        String language = Locale.getDefault().getLanguage();// en,zh

        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("pay_to_email", pay_to_email));
        params.add(new BasicNameValuePair("language", language));
        params.add(new BasicNameValuePair("amount", amount));
        params.add(new BasicNameValuePair("currency", currency));
        params.add(new BasicNameValuePair("detail1_description", "OrderID:"));
        params.add(new BasicNameValuePair("detail1_text", out_trade_no));
        params.add(new BasicNameValuePair("detail2_description", "Product Name:"));
        params.add(new BasicNameValuePair("detail2_text", productName));

        try {
            response = QueryBuilder.request(1, url, this.buildHeaders(),
                    params, 30000, 30000);
        } catch (QueryBuilder.RequestException e) {
            throw new ApiException(getErrorMessage(e.getCode()));
        }

        if (response.statusCode == 200 || response.statusCode == 201) {
            Header[] headers = response.headers;
            for (Header header : headers) {
                String value = header.getValue();
                // The header must contain SESSION_ID somewhere, and one of its ';'-separated
                // segments must contain SESSION_ID=. For example, "SESSION_ID=abc;path=/" yields
                // "abc".
                if (value.contains("SESSION_ID")) {
                    String[] sIds = value.split(";");
                    for (String sId : sIds) {
                        if (sId.contains("SESSION_ID=")) {
                            return sId.replace("SESSION_ID=", "");
                        }
                    }
                }
            }

            return null;
        } else {

            // Even on this external endpoint the error body is read with parseResponse, so a
            // non-JSON reply yields the parse-error text, and code 1306 yields kind 4.
            if (parseResponse(new String(response.body)).code == 1306) {
                throw new ApiException(parseResponse(new String(response.body)).reason,
                        4);
            } else {
                throw new ApiException(parseResponse(new String(response.body)).reason);
            }
        }

    }
}
