/*
 * Finds which advertising and attribution SDK classes the app ships, loads their settings from
 * asset files, and forwards tracking events to them through reflection, so the app never links
 * against any of them directly. init stores the context and runs checkCurrentPlatform. That method
 * takes class names from the ntadvert_data asset, or from every class in the APK's dex when the
 * asset is missing or empty, and passes each name to initClass. initClass matches the known names,
 * records a handler-name-to-class-name pair in adSdkMap, merges that SDK's data file into propDict
 * through readConfig, and then calls the matching handler with INIT. Afterwards activateApp,
 * completedRegistration and trackEvent find a handler by name and call it with the stored class
 * name, an event string and a parameter string whose format each handler defines. init must run
 * first, because every handler uses the stored context and the property table that init fills.
 */
package com.netease.advertSdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 广告SDK管理类（单例类）
 */
public class AdvertMgr {
    private static final String TAG = "AdvertMgr";

    /**
     * Class used by inmobi and inmobi2 for OPEN_SESSION, END_SESSION and CREATEROLE, which call
     * this class instead of the className they are given.
     */
    private static final String InMobiAnalytics = "com.inmobi.analytics.InMobiAnalytics";

    /**
     * Created eagerly when the class loads, so getInst never returns null, but the instance holds
     * no context until init runs.
     */
    private static final AdvertMgr inst = new AdvertMgr();
    /**
     * Only read and written through getChannel and setChannel; no handler in this class consults
     * it.
     */
    private String channel;     //当前渠道信息
    /**
     * Settings read from the per-SDK asset files, keyed by names such as APPSFLYER_DEV_KEY or
     * CHARTBOOST_APPID. Hashtable rejects null values, so setPropStr removes a key instead of
     * storing null, and getPropStr reports a missing key as null.
     */
    private Hashtable<String, String> propDict = new Hashtable<String, String>();
    /**
     * Maps a handler name to the SDK class name found at startup, for example appsflyer to
     * com.appsflyer.AppsFlyerLib. Each key must equal the name of a public method of this class
     * taking (String, String, String, Bundle), because invokeEvent and invokeEventAll look the
     * handler up with getMethod using the key. HashMap iteration order is unspecified, so a
     * broadcast event reaches the SDKs in no fixed order.
     */
    private Map<String, String> adSdkMap = new HashMap<String, String>();

    /**
     * Set by init and used by every handler. chartboost, appang, cashslide and partytrack cast it
     * to Activity, so when those SDKs are present the context passed to init has to be an
     * Activity.
     */
    protected Context myCtx;

    private AdvertMgr() {
    }

    /**
     * 获取AdvertMgr对象的唯一实例
     * @return 返回AdvertMgr对象的唯一实例
     */
    public static AdvertMgr getInst() {
        return AdvertMgr.inst;
    }

    /**
     * SDK初始化
     * @param ctx 上下文
     */
    public void init(Context ctx) {
        Log.i(TAG, "init");
        // Stored before the scan because initClass calls readConfig and the INIT branches, and all
        // of them read myCtx. Calling init again repeats the scan and sends INIT again to every
        // SDK found. Config values already held are kept, because doConfigVal never overwrites a
        // key.
        myCtx = ctx;
        checkCurrentPlatform(myCtx);
    }

    /**
     * 将不同渠道对应的配置信息保存到map中，方便以后使用
     * @param json json对象，其中封装读取出来的配置文件信息
     * @param tag 渠道id
     */
    protected void doConfigVal(JSONObject json, String tag) {
        // Copies one key from a parsed data file into propDict only when the file has that key and
        // no value is held yet, so the first value seen wins. For example, if pinyou_data and
        // zyz_data both define INSTALL, the file read first supplies it, in the order initClass
        // meets the class names. A value put in with setPropStr before init also survives.
        String val = null;
        if (json.has(tag)) {
            try {
                val = json.getString(tag);
            } catch (JSONException e) {
                // A failed getString leaves val null, so the key stays unset and a later file may
                // still supply it.
                Log.d(TAG, "no tag:" + tag);
            }

            if (val != null && getPropStr(tag) == null) {
                Log.d(TAG, "doConfigVal:" + tag + "->" + val);
                setPropStr(tag, val);
            }
        }
    }

    /**
     * 读取对应sdk的配置文件（assets目录下的xxx_data文件）
     * @param fileName 指定读取配置的文件名
     */
    protected void readConfig(String fileName) {
        Log.i(TAG, "readConfig");
        Log.d(TAG, "fileName=" + fileName);
        byte[] buffer = null;
        String json_str = null;
        // available() decides the buffer size and one read fills it; a missing asset throws
        // IOException, which is only logged, so an SDK without a data file simply has no stored
        // settings.
        try (InputStream is = myCtx.getAssets().open(fileName, AssetManager.ACCESS_BUFFER)) {
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            // The text is parsed only when its first two bytes are an opening brace followed by a
            // double quote. Any other start, such as leading whitespace, a byte-order mark or a
            // file shorter than two bytes, leaves json_str null and the file is skipped silently.
            if (size >= 2 && buffer[0] == '{' && buffer[1] == '"') {
                json_str = new String(buffer, "UTF-8");
            }

        } catch (IOException e) {
            Log.i(TAG, fileName + " config not found");
        }

        if (json_str != null) {
            JSONTokener jtoken = new JSONTokener(json_str);
            try {
                // Every known key is tried against every file, so one SDK's data file can supply
                // settings that another SDK's handler reads. Keys absent from the file are
                // skipped. If the text is malformed, nextValue throws before any key is copied and
                // nothing from this file is stored.
                JSONObject jobject = (JSONObject) jtoken.nextValue();

                // Pinyou
                doConfigVal(jobject, "PINYOU_PARAM_A");
                doConfigVal(jobject, "PINYOU_CONVERSION_TYPE");

                // ZYZ
                doConfigVal(jobject, "ZYZ_SID");

                // Facebook
                doConfigVal(jobject, "FACEBOOK_APPID");

                // Chartboost
                doConfigVal(jobject, "CHARTBOOST_APPID");
                doConfigVal(jobject, "CHARTBOOST_APP_SIGNATURE");

                // Appsflyer
                doConfigVal(jobject, "APPSFLYER_DEV_KEY");
                doConfigVal(jobject, "APPSFLYER_CURRENCY_CODE");

                // InMobi
                doConfigVal(jobject, "INMOBI_PROPERTY_ID");
                doConfigVal(jobject, "INMOBI2_PROPERTY_ID");

                //advertiser
                doConfigVal(jobject, "ADVERTISER_APPID");

                // appang
                doConfigVal(jobject, "APPANG_KEY");
                
                //cashslide
                doConfigVal(jobject, "CASHSLIDER_APPID");
                
                //partytrack
                doConfigVal(jobject, "PARTYTRACK_APPID");
                doConfigVal(jobject, "PARTYTRACK_APPKEY");

                // Vpon
                doConfigVal(jobject, "VPON_GOAL_ID");
                
                //其他一些供多广告平台上的统计事件名
                doConfigVal(jobject, "OPEN_SESSION");
                doConfigVal(jobject, "INSTALL");
                doConfigVal(jobject, "REGISTRATION");
                doConfigVal(jobject, "LAUNCH");
                
                // MAT
                doConfigVal(jobject, "MAT_ADVERTISER_ID");
                doConfigVal(jobject, "MAT_CONVERSION_KEY");
            } catch (JSONException e) {
                Log.i(TAG, fileName + " config parse to json error");
            }
        }
    }

    /**取广告SDK中保存的信息，指定key（即不同渠道id）
     * @param prop key
     */
    public String getPropStr(String prop) {
        // Returns null both for a key that was never stored and for one removed by setPropStr(key,
        // null). inmobi, vpon, advertiser and mat treat null and the empty string alike through
        // TextUtils.isEmpty and skip their INIT calls.
        if (propDict.containsKey(prop)) {
            return propDict.get(prop);
        } else {
            return null;
        }
    }

    /**保存广告SDK的信息
     * @param prop key（渠道id）
     * @param val 对应的信息
     */
    public void setPropStr(String prop, String val) {
        // A null val deletes the key, after which a later doConfigVal call may fill it again from
        // another data file.
        if (val == null) {
            propDict.remove(prop);
        } else {
            propDict.put(prop, val);
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    private void initClass(String className) {
        // Compares one class name, ignoring case, against each supported SDK class. On a match it
        // registers the handler name, loads that SDK's data file and then sends INIT, in that
        // order because each INIT branch reads the values readConfig has just stored. Each test is
        // a separate if, so a name that matches nothing is ignored, as are most dex entries during
        // the fallback scan.
        Log.i(TAG, "initClass");
        Log.d(TAG, "class name:" + className);

        if ("com.ipinyou.sdk.ad.factories.AdConversionFactory".equalsIgnoreCase(className)) {
            // A class listed twice overwrites the same adSdkMap entry and repeats readConfig,
            // which then changes nothing because stored keys are never overwritten.
            adSdkMap.put("pinyou", className);
            readConfig("pinyou_data");
        }

        if ("com.optaim.receiver.AppInstallReceiver".equalsIgnoreCase(className)) {
            adSdkMap.put("zyz", className);
            readConfig("zyz_data");
            // initClass always passes an empty param and a null bundle with INIT, so INIT branches
            // take their settings from propDict rather than from param.
            zyz(className, "INIT", "", null);
        }

        if ("com.netease.advertSdk.SdkFacebook".equalsIgnoreCase(className)) {
            adSdkMap.put("facebook", className);
            readConfig("facebook_data");
            facebook(className, "INIT", "", null);
        }

        if ("com.appsflyer.AppsFlyerLib".equalsIgnoreCase(className)) {
            adSdkMap.put("appsflyer", className);
            readConfig("appsflyer_data");
            appsflyer(className, "INIT", "", null);
        }
        
        if ("com.adjust.sdk.Adjust".equalsIgnoreCase(className)) {
        	adSdkMap.put("adjust", className);
            readConfig("adjust_data");
        	adjust(className, "INIT", "", null);
        }

        if ("com.chartboost.sdk.Chartboost".equalsIgnoreCase(className)) {
            adSdkMap.put("chartboost", className);
            readConfig("chartboost_data");
            chartboost(className, "INIT", "", null);
        }

        // <Admob>以及Adwords
        if ("com.google.ads.conversiontracking.AdWordsConversionReporter"
                .equalsIgnoreCase(className)
                || "com.netease.advertSdk.SdkAdmob".equalsIgnoreCase(className)) {

            // 特意替换成SdkAdmob，这样其他遇到AdWordsConversionReporter都被转义成此类
            className = "com.netease.advertSdk.SdkAdmob";
            // Both the conversion reporter class and SdkAdmob end up under the single key admob
            // with class SdkAdmob, so the admob handler always reflects on SdkAdmob. If both
            // classes exist in the dex, registration, readConfig and INIT run twice for admob.
            adSdkMap.put("admob", className);
            readConfig("admob_data");
            admob(className, "INIT", "", null);
        }

        // InMobi SDK
        if ("com.inmobi.commons.InMobi".equalsIgnoreCase(className)) {
            adSdkMap.put("inmobi", className);
            readConfig("inmobi_data");
            inmobi(className, "INIT", "", null);
        }

        // Mobvista SDK
        if ("com.mobvista.Tracker".equalsIgnoreCase(className)) {
            // This class is stored under the key advertiser, so its events go to the advertiser
            // handler and its settings come from advertiser_data.
            adSdkMap.put("advertiser", className);
            readConfig("advertiser_data");
            advertiser(className, "INIT", "", null);
        }
        // Appang SDK
        if ("com.nextapps.nasrun.NASRun".equalsIgnoreCase(className)) {
            adSdkMap.put("appang", className);
            readConfig("appang_data");
            appang(className, "INIT", "", null);
        }

        // Cashslide SDK
        if ("kr.co.cashslide.Cashslide".equalsIgnoreCase(className)) {
            adSdkMap.put("cashslide", className);
            readConfig("cashslide_data");
            cashslide(className, "INIT", "", null);
        }

        // Partytrack SDK
        if ("it.partytrack.sdk.Track".equalsIgnoreCase(className)) {
            adSdkMap.put("partytrack", className);
            readConfig("partytrack_data");
            partytrack(className, "INIT", "", null);
        }

        // Vpon SDK
        if ("com.netease.advertSdk.VponAdvert".equalsIgnoreCase(className)) {
            adSdkMap.put("vpon", className);
            readConfig("vpon_data");
            vpon(className, "INIT", "", null);
        }

        // adbrix SDK
        if ("com.netease.advertSdk.SdkAdbrix".equalsIgnoreCase(className)) {
            adSdkMap.put("adbrix", className);
            readConfig("adbrix_data");
            adbrix(className, "INIT", "", null);
        }
        
        // MAT SDK
        if ("com.netease.advertSdk.SdkMAT".equalsIgnoreCase(className)) {
            adSdkMap.put("mat", className);
            readConfig("mat_data");
            mat(className, "INIT", "", null);
        }
    }
    
    /**读取ntadvert_data配置或遍历dex中的类，确定有哪些广告Sdk
     * @param ctx 上下文
     */
    private void checkCurrentPlatform(Context ctx)
    {
        Log.i(TAG, "checkCurrentPlatform");
        // When ntadvert_data is present and non-empty, it holds a semicolon-separated list of
        // fully qualified class names. For example, two names written as "a.B; c.D" give the
        // entries "a.B" and "c.D" after trimming. Only when the asset is missing or empty does the
        // method fall back to walking every class in the installed APK's dex.
        final String config_name = "ntadvert_data";
        byte[] buffer = null;
        
        String classes = null;
        try (InputStream is = ctx.getAssets().open(config_name, AssetManager.ACCESS_BUFFER)) {
            int size = is.available();
            // An empty asset is only logged. It still yields an empty string, which sends control
            // to the dex scan below.
            if (size == 0) {
                Log.d(TAG, config_name + " empty");
            }
            buffer = new byte[size];
            is.read(buffer);
            
            classes = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.i(TAG, config_name + " config not found");
        }

        if (classes != null && classes.length() > 0) {
            Log.d(TAG, config_name + ":" + classes);
            
            // A trailing semicolon adds no entry because split drops trailing empty strings. An
            // empty entry in the middle reaches initClass as an empty string and matches nothing.
            String[] token = classes.split(";");
            for (String className : token)
            {
                initClass(className.trim());
            }
        } else {
            Log.i(TAG, "read class from dex");
        
            PackageManager packageManager = ctx.getPackageManager();
            DexFile dexFile = null;
            Enumeration<?> entries = null;
            try {
               // Any failure while opening the package info or its dex ends the scan with nothing
               // registered, so every later event only logs that no SDK information was read.
               PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
               dexFile = new DexFile(packageInfo.applicationInfo.sourceDir);
               entries = dexFile.entries();
            }
            catch(Throwable te)
            {
               te.printStackTrace();
               return;
            }

            // Each dex entry is a fully qualified class name passed untrimmed. initClass ignores
            // all but the exact supported names, so the work grows with the total number of
            // classes in the APK.
            while (entries != null && entries.hasMoreElements()) {                 
               String className = (String) entries.nextElement();
               
               initClass(className);
            }
            
            // close is attempted only when SDK_INT is 14 or above; a failure there is printed and
            // the scan result is kept.
            if (dexFile != null && Build.VERSION.SDK_INT >= 14)
            {
               try
               {
                  dexFile.close();
               }
               catch(Throwable te)
               {
                  te.printStackTrace();
               }
            }
        }
    }

    /**Pinyou广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void pinyou(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "pinyou");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }
        
        // Every handler follows one contract. className is the class recorded in adSdkMap, event
        // selects a branch, and param is a string whose format that branch defines. Failures of
        // the kinds listed in the catch clauses are printed and swallowed, and exceptions thrown
        // inside the SDK arrive wrapped in InvocationTargetException.
        try {
            // This first forName only checks that the class loads; an unknown name jumps straight
            // to the catch and no branch runs.
            Class.forName(className);

            if ("INIT".equals(event)) {
                Class<?> sdkClass = Class.forName(className);

                // Pinyou
                final String createAdConversion = "createAdConversion";
                // createAdConversion is looked up as a static factory taking the application
                // context and the two PINYOU_ settings. noticeToPinyou is then called on the
                // object it returns, so the INIT report needs both steps in this order.
                Method createMethod = sdkClass.getMethod(createAdConversion, Context.class, String.class, String.class);

                String param_a = getPropStr("PINYOU_PARAM_A");            // Pinyou ParamA
                String conversionType = getPropStr("PINYOU_CONVERSION_TYPE");    // Pinyou ConversionType

                Object adConversion = createMethod.invoke(null, myCtx.getApplicationContext(), param_a, conversionType);

                // 提交INIT激活数据给Pinyou
                Log.i(TAG, "calling " + "pinyou" + " noticeToPinyou"
                        + ", param_a:" + param_a + ";conversionType:" + conversionType);
                final String noticeToPinyou = "noticeToPinyou";
                // The method is found on the runtime class of the returned object, so it must be
                // public on that class.
                Method noticeMethod = adConversion.getClass().getMethod(noticeToPinyou);
                noticeMethod.invoke(adConversion);
            } else if ("OPEN_SESSION".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("PURCHASE".equals(event)) {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**ZYZ广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void zyz(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "zyz");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }
        
        try {
            // zyz calls no SDK method. Once the class is confirmed to load, INIT sends a broadcast
            // carrying the ZYZ_SID setting as an extra, and every other event is ignored. Only
            // ClassNotFoundException and IllegalArgumentException are caught here, because no
            // reflective call is made.
            Class.forName(className);
            if ("INIT".equals(event)) {

                // ZYZ
                Log.i(TAG, "calling " + "zyz" + " interface"
                        + ", SID:" + getPropStr("ZYZ_SID"));
                //Intent: SID
                Intent intent = new Intent("com.optaim.zyzservice.SETUP");
                intent.putExtra("com.optaim.zyzservice.SID", getPropStr("ZYZ_SID"));
                myCtx.sendBroadcast(intent);
            } else if ("OPEN_SESSION".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("PURCHASE".equals(event)) {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } 
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**appsflyer广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void appsflyer(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "appsflyer");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }
        try {
            Class<?> sdkClass = Class.forName(className);

            if ("INIT".equals(event)) {
                final String setAppsFlyerKey = "setAppsFlyerKey";
                Method method = sdkClass.getMethod(setAppsFlyerKey, String.class);

                // APPSFLYERKEY
                String devkey = getPropStr("APPSFLYER_DEV_KEY");
                method.invoke(null, devkey);

                // CURRENCYCODE
                if (TextUtils.isEmpty(param)) {
                    param = getPropStr("APPSFLYER_CURRENCY_CODE");
                }

                if (!TextUtils.isEmpty(param)) {
                    final String setCurrencyCode = "setCurrencyCode";
                    method = sdkClass.getMethod(setCurrencyCode, String.class);
                    method.invoke(null, param);
                }
            } else if ("OPEN_SESSION".equals(event)) {
                // OPEN_SESSION, which activateApp sends, triggers sendTracking with only the
                // application context; param is ignored.
                final String sendTracking = "sendTracking";
                Method method = sdkClass.getMethod(sendTracking, Context.class);
                method.invoke(null, myCtx.getApplicationContext());
            } else if ("REGISTRATION".equals(event)) {
                final String sendTrackingWithEvent = "sendTrackingWithEvent";
                Method method = sdkClass.getMethod(sendTrackingWithEvent, Context.class, String.class, String.class);
                // REGISTRATION reports the event name with an empty value, while PURCHASE below
                // passes param as the value, for example a price string.
                method.invoke(null, myCtx.getApplicationContext(), event, "");
            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("PURCHASE".equals(event)) {
                final String sendTrackingWithEvent = "sendTrackingWithEvent";
                Method method = sdkClass.getMethod(sendTrackingWithEvent, Context.class, String.class, String.class);
                method.invoke(null, myCtx.getApplicationContext(), event, param);
            } else if ("LEVEL".equals(event) || (event.startsWith("LEVE") || event.startsWith("leve"))) {
                final String sendTrackingWithEvent = "sendTrackingWithEvent";
                Method method = sdkClass.getMethod(sendTrackingWithEvent, Context.class, String.class, String.class);
                method.invoke(null, myCtx.getApplicationContext(), event, param);
            } else if ("AD_SDK_CUSTOM_USERID".equals(event)) {
                final String setAppUserId = "setAppUserId";
                Method method = sdkClass.getMethod(setAppUserId, String.class);
                method.invoke(null, param);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**chartboost广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void chartboost(String className, String event, String param, Bundle bundle) 
    {
        Log.d(TAG, "chartboost");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        
        try {
            Class<?> sdkClass = Class.forName(className);

            if ("INIT".equals(event)) {
                final String startWithAppId = "startWithAppId";
                // startWithAppId receives the Activity and both configured strings, and onCreate
                // follows at once. The later lifecycle methods run only when the host routes the
                // matching ON_START, ON_STOP, ON_PAUSE, ON_RESUME or ON_DESTROY event to
                // chartboost.
                Method method = sdkClass.getMethod(startWithAppId, Activity.class, String.class, String.class);

                String appID = getPropStr("CHARTBOOST_APPID");
                String appSignature = getPropStr("CHARTBOOST_APP_SIGNATURE");

                method.invoke(null, (Activity) myCtx, appID, appSignature);
                final String onCreate = "onCreate";
                method = sdkClass.getMethod(onCreate, Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("OPEN_SESSION".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("PURCHASE".equals(event)) {

            } else if ("ON_START".equals(event)) {
                final String onStart = "onStart";
                Method method = sdkClass.getMethod(onStart, Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_STOP".equals(event)) {
                final String onStop = "onStop";
                Method method = sdkClass.getMethod(onStop, Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_PAUSE".equals(event)) {
                final String onPause = "onPause";
                Method method = sdkClass.getMethod(onPause, Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_RESUME".equals(event)) {
                final String onResume = "onResume";
                Method method = sdkClass.getMethod(onResume, Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_DESTROY".equals(event)) {
                final String onDestroy = "onDestroy";
                Method method = sdkClass.getMethod(onDestroy, Activity.class);
                method.invoke(null, (Activity) myCtx);
            } else if ("ON_BACKPRESSED".equals(event)) {
                // Unlike the other lifecycle calls, onBackPressed is looked up and invoked with no
                // arguments.
                final String onBackPressed = "onBackPressed";
                Method method = sdkClass.getMethod(onBackPressed);
                method.invoke(null);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**adjust广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void adjust(String className, String event, String param, Bundle bundle)
    {
        Log.d(TAG, "adjust");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        try {
            Class<?> sdkClass = Class.forName(className);

            // INIT does nothing for adjust, so the initClass call only confirms the class loads
            // after adjust_data has been read.
            if ("INIT".equals(event)) {

            } else if ("OPEN_SESSION".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {
            	// REGISTRATION and LAUNCH send param as the event token. completedRegistration
            	// passes an empty string, so trackEvent receives "".
            	final String METHOD_TRACKEVENT = "trackEvent";
                Method method = sdkClass.getMethod(METHOD_TRACKEVENT, String.class);
                method.invoke(null, param);
            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {
            	final String METHOD_TRACKEVENT = "trackEvent";
                Method method = sdkClass.getMethod(METHOD_TRACKEVENT, String.class);
                method.invoke(null, param);
            } else if ("PURCHASE".equals(event)) {
                // param is split on a literal pipe, escaped because split takes a regex. For
                // example "abc123|4.99" gives two pieces, so trackEvent("abc123") runs and then
                // trackRevenue(4.99). "abc|" gives one piece because trailing empties are dropped,
                // so the whole "abc|" is sent as the token.
                String[] eventToken = param.split("\\|");
                if (2 == eventToken.length)
                {
                	final String METHOD_TRACKEVENT = "trackEvent";
                    Method trackEventMethod = sdkClass.getMethod(METHOD_TRACKEVENT, String.class);
                    trackEventMethod.invoke(null, eventToken[0]);
                    
                    final String METHOD_TRACKREVENUE = "trackRevenue";
                    Method trackRevenueMethod = sdkClass.getMethod(METHOD_TRACKREVENUE, double.class /** double */);
                    // A non-numeric amount makes parseDouble throw NumberFormatException, a
                    // subclass of IllegalArgumentException. The catch below handles it after
                    // trackEvent has already run, so the event is reported without revenue.
                    trackRevenueMethod.invoke(null, Double.parseDouble(eventToken[1]) /** double */);
                }
                
                // Three or more pieces match neither test, and nothing is sent.
                if (1 == eventToken.length)
                {
                	final String METHOD_TRACKEVENT = "trackEvent";
                    Method method = sdkClass.getMethod(METHOD_TRACKEVENT, String.class);
                    method.invoke(null, param);
                }
            } else if ("ON_PAUSE".equals(event)) {
            	final String METHOD_ONPAUSE = "onPause";
                Method method = sdkClass.getMethod(METHOD_ONPAUSE);
                method.invoke(null);
            } else if ("ON_RESUME".equals(event)) {
            	final String METHOD_ONRESUME = "onResume";
                // onResume takes the stored context, whereas onPause above takes no arguments.
                Method method = sdkClass.getMethod(METHOD_ONRESUME, Context.class);
                method.invoke(null, myCtx);
            } else if ("LEVEL".equals(event)) {
                // LEVEL uses the same "token|amount" format and the same one-piece and two-piece
                // rules as PURCHASE.
                String[] eventToken = param.split("\\|");
                if (2 == eventToken.length)
                {
                	final String METHOD_TRACKEVENT = "trackEvent";
                    Method trackEventMethod = sdkClass.getMethod(METHOD_TRACKEVENT, String.class);
                    trackEventMethod.invoke(null, eventToken[0]);
                    
                    final String METHOD_TRACKREVENUE = "trackRevenue";
                    Method trackRevenueMethod = sdkClass.getMethod(METHOD_TRACKREVENUE, double.class);
                    trackRevenueMethod.invoke(null, Double.parseDouble(eventToken[1]));
                }
                
                if (1 == eventToken.length)
                {
                	final String METHOD_TRACKEVENT = "trackEvent";
                    Method method = sdkClass.getMethod(METHOD_TRACKEVENT, String.class);
                    method.invoke(null, param);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    /**facebook广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void facebook(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "facebook");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);

        try {
            Class<?> sdkClass = Class.forName(className);

            if ("INIT".equals(event)) {
                // Initial 
                final String methodInit = "init";
                // The static init of the wrapper class receives myCtx itself, not the application
                // context used by some other handlers.
                Method method = sdkClass.getMethod(methodInit, Context.class);
                method.invoke(null, myCtx);
            } else if ("OPEN_SESSION".equals(event)) {
                // Open Session
                double valueToSum = 0;
                try {
                    valueToSum = Double.parseDouble(param);
                } catch (NumberFormatException e) {
                }
                
                final String logEvent = "logEvent";
                // logEvent is looked up with the boxed Double type; invoke boxes the primitive
                // valueToSum to match that signature.
                Method method = sdkClass.getMethod(logEvent, String.class, Double.class, Bundle.class);
                method.invoke(null, event, valueToSum, bundle);
            } else if ("REGISTRATION".equals(event)) {
                // Registration 
                final String handleRegistration = "handleRegistration";
                // Only the bundle is forwarded for REGISTRATION; param is ignored, and
                // completedRegistration passes a null bundle.
                Method method = sdkClass.getMethod(handleRegistration, Bundle.class);
                method.invoke(null, bundle);
            } else if ("INSTALL".equals(event)) {
                // Install 
                double valueToSum = 0;
                try {
                    valueToSum = Double.parseDouble(param);
                } catch (NumberFormatException e) {
                }
                
                final String logEvent = "logEvent";
                Method method = sdkClass.getMethod(logEvent, String.class, Double.class, Bundle.class);
                method.invoke(null, event, valueToSum, bundle);
            } else if ("LAUNCH".equals(event)) {
                // Launch
                double valueToSum = 0;
                try {
                    valueToSum = Double.parseDouble(param);
                } catch (NumberFormatException e) {
                }
                
                final String logEvent = "logEvent";
                Method method = sdkClass.getMethod(logEvent, String.class, Double.class, Bundle.class);
                method.invoke(null, event, valueToSum, bundle);
            } else if ("PURCHASE".equals(event)) {
                // Purchase
                // param应为价格，格式不正确时valueToSum为0
                double valueToSum = 0;
                try {
                    valueToSum = Double.parseDouble(param);
                } catch (NumberFormatException e) {
                }
                
                final String handlePurchase = "handlePurchase";
                // handlePurchase receives the parsed price and the bundle but not the event name.
                Method method = sdkClass.getMethod(handlePurchase, Double.class, Bundle.class);
                method.invoke(null, valueToSum, bundle);
            } else if ("ON_PAUSE".equals(event)) {
                // Pause Event
                final String onPause = "onPause";
                Method method = sdkClass.getMethod(onPause);
                method.invoke(null);
            } else if ("ON_RESUME".equals(event)) {
                // Resume Event
                final String onResume = "onResume";
                Method method = sdkClass.getMethod(onResume);
                method.invoke(null);
            } else if (event != null) {
                // User Define Event
                double valueToSum = 0;
                try {
                    valueToSum = Double.parseDouble(param);
                } catch (NumberFormatException e) {
                }
                
                final String logEvent = "logEvent";
                Method method = sdkClass.getMethod(logEvent, String.class, Double.class, Bundle.class);
                method.invoke(null, event, valueToSum, bundle);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**Admob广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void admob(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "admob");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);

        try {
            Class<?> sdkClass = Class.forName(className);

            // These events are accepted and dropped. They do not fall through to the
            // marketWithConversionId branch at the end.
            if ("INIT".equals(event)) {

            } else if ("OPEN_SESSION".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("PURCHASE".equals(event)) {

            } else if ("ON_PAUSE".equals(event)) {

            } else if ("ON_RESUME".equals(event)) {

            } else if ("INSTALL".equals(event) || "LAUNCH".equals(event) || "CREATEROLE".equals(event)) {
               // INSTALL, LAUNCH and CREATEROLE expect JSON with all four keys, for example
               // {"conversionId":"123","label":"abc","value":"1.00","isRepeatable":false}. Any
               // missing key or malformed text logs an error and returns without reporting.
               String conversionId = "";
               String label = "";
               String value = "";
               boolean isRepeatable = false;

               try
               {
                  JSONObject valJson = new JSONObject(param);

                  conversionId = valJson.getString("conversionId");
                  label = valJson.getString("label");
                  value = valJson.getString("value");
                  isRepeatable = valJson.getBoolean("isRepeatable");
               }
               catch (JSONException e)
               {
                  Log.e(TAG, "json parse error");
                  e.printStackTrace();
                  return;
               }

               final String reportWithConversionId =
               		"reportWithConversionId";

                Method method = sdkClass.getMethod(reportWithConversionId,
                         Context.class, String.class, String.class, String.class, boolean.class);

                method.invoke(null,
                                      myCtx.getApplicationContext(),
                                      conversionId, label, value, isRepeatable);
            } else {
               // Any event not handled above, such as LEVEL, goes to marketWithConversionId. param
               // must then be JSON holding at least conversionId, and every other key becomes a
               // custom parameter.
               Map<String, Object> customParams = new HashMap<String, Object>();
               JSONObject valJson; // value json

               String conversionId = "";
 
               try
               {
                  String key;
                  
                  valJson = new JSONObject(param);
                  
                  conversionId = valJson.getString("conversionId");

                  for (final Iterator<String> jsonIterator = valJson.keys(); 
                        jsonIterator.hasNext(); ) 
                  {
                        key = jsonIterator.next();
                        
                        // Every key except conversionId is copied with its JSON value as parsed.
                        // For example {"conversionId":"9","level":5} gives conversionId "9" and
                        // customParams {level=5}.
                        if (!"conversionId".equals(key) == true) {
                           Object val = valJson.get(key);
                           customParams.put(key, val);
                        }
                  }
               } 
               catch (JSONException e)
               {
                  Log.e(TAG, "json parse error");
                  e.printStackTrace();
                  return;
               }
               
               final String marketWithConversionId = 
               		"marketWithConversionId";
               
                Method method = sdkClass.getMethod(marketWithConversionId, 
                         Context.class, String.class , Map.class);
                              
                method.invoke(null, 
                                      myCtx.getApplicationContext(), 
                                      conversionId, customParams);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**inmobi广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void inmobi(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "inmobi");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);

        try {
            Class<?> sdkClass = Class.forName(className);

            if ("INIT".equals(event)) {
                // INIT is skipped with an error log when INMOBI_PROPERTY_ID is missing or empty;
                // otherwise initialize runs on the registered class with the stored context.
                String propertyId = getPropStr("INMOBI_PROPERTY_ID");

                if (!TextUtils.isEmpty(propertyId)) {
                    final String initialize = "initialize";
                    Method method = sdkClass.getMethod(initialize, Context.class, String.class);
                    method.invoke(null, myCtx, propertyId);
                } else {
                    Log.e(TAG, "PROPERTY_ID为空");
                }
            } else if ("OPEN_SESSION".equals(event)) {
                // The session calls go to the InMobiAnalytics class and not to the className that
                // was passed in, so that class has to be loadable as well.
                sdkClass = Class.forName(InMobiAnalytics);
                final String startSessionManually = "startSessionManually";
                Method method = sdkClass.getMethod(startSessionManually, Context.class);
                method.invoke(null, myCtx);
            } else if ("END_SESSION".equals(event)) {
                sdkClass = Class.forName(InMobiAnalytics);
                final String endSessionManually = "endSessionManually";
                Method method = sdkClass.getMethod(endSessionManually);
                method.invoke(null);
            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("ON_PAUSE".equals(event)) {

            } else if ("ON_RESUME".equals(event)) {

            } else if ("PURCHASE".equals(event)) {

            } else if ("CREATEROLE".equals(event)) {
                // CREATEROLE tags an event named by the event string itself, so the tag is always
                // "CREATEROLE" and param is ignored.
                sdkClass = Class.forName(InMobiAnalytics);
                final String tagEvent = "tagEvent";
                Method method = sdkClass.getMethod(tagEvent, String.class);
                method.invoke(null, event);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**inmobi2广告SDK的信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void inmobi2(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "inmobi2");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);

        try {
            Class<?> sdkClass = Class.forName(className);

            // Mirrors inmobi except that INIT reads INMOBI2_PROPERTY_ID; the session and
            // CREATEROLE calls go to the same InMobiAnalytics class.
            if ("INIT".equals(event)) {
                String propertyId = getPropStr("INMOBI2_PROPERTY_ID");

                if (!TextUtils.isEmpty(propertyId)) {
                    final String initialize = "initialize";
                    Method method = sdkClass.getMethod(initialize, Context.class, String.class);
                    method.invoke(null, myCtx, propertyId);
                } else {
                    Log.e(TAG, "PROPERTY_ID为空");
                }
            } else if ("OPEN_SESSION".equals(event)) {
                sdkClass = Class.forName(InMobiAnalytics);
                final String startSessionManually = "startSessionManually";
                Method method = sdkClass.getMethod(startSessionManually, Context.class);
                method.invoke(null, myCtx);
            } else if ("END_SESSION".equals(event)) {
                sdkClass = Class.forName(InMobiAnalytics);
                final String endSessionManually = "endSessionManually";
                Method method = sdkClass.getMethod(endSessionManually);
                method.invoke(null);
            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("ON_PAUSE".equals(event)) {

            } else if ("ON_RESUME".equals(event)) {

            } else if ("PURCHASE".equals(event)) {

            } else if ("CREATEROLE".equals(event)) {
                sdkClass = Class.forName(InMobiAnalytics);
                final String tagEvent = "tagEvent";
                Method method = sdkClass.getMethod(tagEvent, String.class);
                method.invoke(null, event);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    /**advertiser广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void advertiser(String className, String event, String param, Bundle bundle)
    {
    	Log.d(TAG, "advertiser");
    	Log.d(TAG, "className=" + className);
    	Log.d(TAG, "event=" + event);
    	Log.d(TAG, "param=" + param);

    	try {
    		Class<?> sdkClass = Class.forName(className);

    		// INIT and ON_RESUME make the same conversionTrack call with ADVERTISER_APPID, so the
    		// conversion is reported at startup and again on each resume the host routes here.
    		// Every other event is ignored.
    		if ("INIT".equals(event)) {
    			String ADVERTISER_APPID = getPropStr("ADVERTISER_APPID");

                if (!TextUtils.isEmpty(ADVERTISER_APPID)) {
                    final String conversionTrack = "conversionTrack";
                    Method method = sdkClass.getMethod(conversionTrack, Context.class, String.class);
                    method.invoke(null, myCtx, ADVERTISER_APPID);
                } else {
                    Log.e(TAG, "ADVERTISER_APPID为空");
                }
    		}
    		else if ("ON_RESUME".equals(event))
    		{
    			String ADVERTISER_APPID = getPropStr("ADVERTISER_APPID");

                if (!TextUtils.isEmpty(ADVERTISER_APPID)) {
                    final String conversionTrack = "conversionTrack";
                    Method method = sdkClass.getMethod(conversionTrack, Context.class, String.class);
                    method.invoke(null, myCtx, ADVERTISER_APPID);
                } else {
                    Log.e(TAG, "ADVERTISER_APPID为空");
                }
    		}
    	}
    	catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * appang广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void appang(String className, String event, String param, Bundle bundle) 
    {
        Log.d(TAG, "appang");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }
        
        try {
            Class<?> sdkClass = Class.forName(className);
            if ("INIT".equals(event)) 
            {
                //Appang
                Log.i(TAG, "calling " + "appang" + " interface"
                        + ", KEY:" + getPropStr("APPANG_KEY"));
                final String run = "run";
                
                // run is looked up with a Context parameter but invoked with myCtx cast to
                // Activity, so the cast requires the context given to init to be an Activity.
                Method method = sdkClass.getMethod(run, Context.class, String.class);
                
                String appkey = getPropStr("APPANG_KEY");
                method.invoke(null, (Activity) myCtx, appkey);
                
                Log.i(TAG, "calling " + method);
            } 
            else if ("OPEN_SESSION".equals(event)) 
            {

            } 
            else if ("REGISTRATION".equals(event)) 
            {

            } 
            else if ("INSTALL".equals(event)) 
            {

            } 
            else if ("LAUNCH".equals(event)) 
            {

            } 
            else if ("PURCHASE".equals(event)) 
            {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
   
    /**
     * cashslide广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void cashslide(String className, String event, String param, Bundle bundle)
    {
        Log.d(TAG, "cashslide");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }
        
        try {
            Class<?> sdkClass = Class.forName(className);
            
            if ("INIT".equals(event)) 
            {
                Log.i(TAG, "calling " + "cashslide" + " interface"
                        + ", APPID:" + getPropStr("CASHSLIDER_APPID"));

                String appid = getPropStr("CASHSLIDER_APPID");
                
                // Every public constructor with exactly two parameters is called with the Activity
                // and CASHSLIDER_APPID, and appFirstLaunched is invoked on each resulting
                // instance. If two such constructors exist, the report is made twice. Constructors
                // of any other arity are skipped.
                Constructor<?>[] cons = sdkClass.getConstructors();
                if (cons != null)
                {
                    for (int i = 0; i < cons.length; i++)
                    {
                        Type[] types = cons[i].getGenericParameterTypes();
                        if (types != null && types.length == 2)
                        {
                            Object instance = cons[i].newInstance((Activity)myCtx, appid);
                            
                            final String appFirstLaunched = "appFirstLaunched";
                            Method method = sdkClass.getMethod(appFirstLaunched);
                            method.invoke(instance);
                            
                            Log.i(TAG, "calling " + method);
                        }
                    }
                }
            } 
            else if ("OPEN_SESSION".equals(event)) 
            {

            } 
            else if ("REGISTRATION".equals(event)) 
            {

            } 
            else if ("INSTALL".equals(event)) 
            {

            } 
            else if ("LAUNCH".equals(event)) 
            {

            } 
            else if ("PURCHASE".equals(event)) 
            {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // The extra catch covers the remaining failures of newInstance, such as
            // InstantiationException, together with anything else not listed above.
            e.printStackTrace();
        }
    }
    
    /**
     * partytrack广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void partytrack(String className, String event, String param, Bundle bundle)
    {
        Log.d(TAG, "partytrack");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        
        if (bundle != null) {
            Log.d(TAG, "bundle=" + bundle.toString());
        } else {
            Log.d(TAG, "bundle=null");
        }
        
        try {
            Class<?> sdkClass = Class.forName(className);
            
            if ("INIT".equals(event)) 
            {
                //Partytrack
                Log.i(TAG, "calling " + "partytrack" + " interface"
                        + ", APPID:" + getPropStr("PARTYTRACK_APPID"));
                Log.i(TAG, "calling " + "partytrack" + " interface"
                        + ", APPKEY:" + getPropStr("PARTYTRACK_APPKEY"));
                
                final String start = "start";                
                // start is looked up as static with (Context, int, String) and invoked with myCtx
                // cast to Activity, the parsed app id and PARTYTRACK_APPKEY.
                Method method = sdkClass.getMethod(start, Context.class, int.class, String.class);
                
                // PARTYTRACK_APPID must be a decimal integer. A missing or non-numeric value makes
                // parseInt throw NumberFormatException before start is called; it is caught below as an
                // IllegalArgumentException.
                int appid = Integer.parseInt(getPropStr("PARTYTRACK_APPID"));
                String appkey = getPropStr("PARTYTRACK_APPKEY");
                
                method.invoke(null, (Activity) myCtx, appid, appkey);
                
                Log.i(TAG, "calling " + method);
                
                
            } 
            else if ("OPEN_SESSION".equals(event)) 
            {

            } 
            else if ("REGISTRATION".equals(event) || "INSTALL".equals(event) || "LAUNCH".equals(event)) 
            {   
            	//call Partytrack
                final String eventMtd = "event";                
                // param must be a decimal event id. For example "101" gives event(101). The empty
                // string from completedRegistration makes parseInt throw, the catch below handles
                // it as an IllegalArgumentException, and no event is sent.
                Method method = sdkClass.getMethod(eventMtd, int.class);
                
                int eventId = Integer.parseInt(param);
                
                method.invoke(null, eventId);
                    
                Log.i(TAG, "calling " + method);
            }
            else if ("PURCHASE".equals(event)) 
            {
            	Method method = null;
            	
                String itemName;
                float itemPrice;
                String itemPriceCurrency;
                int itemNum;

                JSONObject valJson; // value json
                
                try
                {
                    // Expects JSON such as
                    // {"itemName":"gem","itemPrice":"0.99","itemPriceCurrency":"USD","itemNum":1}.
                    // A missing key logs a parse error and returns without a payment call.
                    valJson = new JSONObject(param);
                    
                    /*
                        param=[itemName,itemPrice,currency,itemNum]
                            |           |         |      |       
                            |           |         |      +----int---
                            |           |         |           
                            |           |         +----"USD"----
                            |           |                     
                            |           +----float---
                            |                    
                            +----string----
                     */
                    itemName = valJson.getString("itemName");
                    
                    // itemPrice is read as a string and parsed separately. A non-numeric price
                    // throws NumberFormatException outside the JSONException catch and ends in the
                    // outer IllegalArgumentException catch.
                    String itemPriceText = valJson.getString("itemPrice");
                    itemPrice = Float.parseFloat(itemPriceText);
                    itemPriceCurrency = valJson.getString("itemPriceCurrency");
                    itemNum = valJson.getInt("itemNum");
                }
                catch (JSONException e) 
                {
                    Log.e(TAG, "json parse error");
                    e.printStackTrace();
                    return;
                }

                final String payment = "payment";
                method = sdkClass.getMethod(payment, String.class, float.class, String.class, int.class);
                method.invoke(null, itemName, itemPrice, itemPriceCurrency, itemNum);
                    
                Log.i(TAG, "calling " + method);
            } 
            else if ("LEVEL".equals(event)) 
            {
                //Partytrack
            	String levelValue;
            	int eventId;

                JSONObject valJson; // value json
                
                try
                {
                    valJson = new JSONObject(param);
                    
                    /*
                        param=[levelValue,eventId]
                            |          |       
                            |          +----int----
                            |           
                            +---string---
                                       
                     */
                    levelValue = valJson.getString("levelValue");
                    // Expects JSON such as {"levelValue":"5","eventId":202}. Both keys are
                    // required.
                    eventId = valJson.getInt("eventId");
                }
                catch (JSONException e) 
                {
                    Log.e(TAG, "json parse error");
                    e.printStackTrace();
                    return;
                }
                
                //Partytrack
                final String setCustomEventParameter = "setCustomEventParameter";
                // The level_value custom parameter is set before event is invoked with eventId. If
                // setCustomEventParameter fails, the method exits through the outer catch and no
                // event is sent.
                Method method = sdkClass.getMethod(setCustomEventParameter, String.class,String.class);
                
                method.invoke(null, "level_value", levelValue);
                
                //Partytrack eventId
                final String eventMtd = "event";
                
                method = sdkClass.getMethod(eventMtd, int.class);
                
                method.invoke(null, eventId);
                    
                Log.i(TAG, "calling " + method);
            } 
            else
            {
                // 其他事件：param为Partytrack的事件id
                final String eventMtd = "event";
                // Every event without its own branch, including ON_PAUSE, ON_RESUME and
                // CREATEROLE, treats param as an integer event id. OPEN_SESSION has an empty
                // branch above, so activateApp sends nothing to partytrack.
                Method method = sdkClass.getMethod(eventMtd, int.class);

                int eventId = Integer.parseInt(param);

                method.invoke(null, eventId);

                Log.i(TAG, "calling " + method);
            }
            
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * vpon广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void vpon(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "vpon");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);

        try {
            Class<?> sdkClass = Class.forName(className);

            if ("INIT".equals(event)) {
                // onCreate is called only when VPON_GOAL_ID holds a non-empty value; otherwise an
                // error is logged and nothing else happens for INIT.
                String goalID = getPropStr("VPON_GOAL_ID");

                if (!TextUtils.isEmpty(goalID)) {
                    final String onCreate = "onCreate";
                    Method method = sdkClass.getMethod(onCreate, Context.class, String.class);
                    method.invoke(null, myCtx, goalID);
                } else {
                    Log.e(TAG, "VPON_GOAL_ID为空");
                }
            } else if ("OPEN_SESSION".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("PURCHASE".equals(event)) {

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * adbrix广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void adbrix(String className, String event, String param, Bundle bundle) {
        Log.d(TAG, "adbrix");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);

        try {
            Class<?> sdkClass = Class.forName(className);

            if ("INIT".equals(event)) {
                final String METHOD_INIT = "init";
                // The static init of the registered class receives the stored context; INIT needs
                // no settings from adbrix_data.
                Method method = sdkClass.getMethod(METHOD_INIT, Context.class);
                method.invoke(null, myCtx);
            } else if ("OPEN_SESSION".equals(event)) {

            } else if ("REGISTRATION".equals(event)) {

            } else if ("INSTALL".equals(event)) {

            } else if ("LAUNCH".equals(event)) {

            } else if ("PURCHASE".equals(event)) {
                final String METHOD_BUY = "buy";
                // For PURCHASE, the whole param string is passed to buy without any parsing.
                Method method = sdkClass.getMethod(METHOD_BUY, String.class);
                method.invoke(null, param);
            } else if ("ON_PAUSE".equals(event)) {
                final String METHOD_ONPAUSE = "onPause";
                Method method = sdkClass.getMethod(METHOD_ONPAUSE);
                method.invoke(null);
            } else if ("ON_RESUME".equals(event)) {
                final String METHOD_ONRESUME = "onResume";
                Method method = sdkClass.getMethod(METHOD_ONRESUME);
                method.invoke(null);
            } else if ("setUserId".equals(event)) {
                final String METHOD_SETUSERID = "setUserId";
                Method method = sdkClass.getMethod(METHOD_SETUSERID, String.class);
                method.invoke(null, param);
            } else if ("setAge".equals(event)) {
                final String METHOD_SETAGE = "setAge";
                Method method = sdkClass.getMethod(METHOD_SETAGE, int.class);
                // setAge and setGender need param to be a decimal integer. A non-numeric value
                // throws NumberFormatException, which the IllegalArgumentException catch below
                // handles, so the setter is never called.
                int age = Integer.parseInt(param);
                method.invoke(null, age);
            } else if ("setGender".equals(event)) {
                final String METHOD_SETGENDER = "setGender";
                Method method = sdkClass.getMethod(METHOD_SETGENDER, int.class);
                int gender = Integer.parseInt(param);
                method.invoke(null, gender);
            } else if ("firstTimeExperience".equals(event)) {
                final String METHOD_FTE = "firstTimeExperience";
                Method method = sdkClass.getMethod(METHOD_FTE, String.class);
                method.invoke(null, param);
            } else if ("showViralCPINotice".equals(event)) {
                final String METHOD_VCN = "showViralCPINotice";
                Method method = sdkClass.getMethod(METHOD_VCN);
                method.invoke(null);
            } else if ("retention".equals(event)) {
                String name = null;
                String extra = null;
                JSONObject valJson; // value json
                try {
                    valJson = new JSONObject(param);
                    /*
                     param=[name,extra]
                               |     |         
                               |     +----string
                               |         
                               +----string
                     */
                    name = valJson.getString("name");
                    // name is required and "param" is optional, so {"name":"tutorial"} calls
                    // retention("tutorial", null), and a missing name logs a parse error and
                    // returns.
                    if (true == valJson.has("param")) {
                        extra = valJson.getString("param");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "json parse error");
                    e.printStackTrace();
                    return;
                }
                
                final String METHOD_RETENTION = "retention";   
                Method method = sdkClass.getMethod(METHOD_RETENTION, 
                                 String.class, String.class);            
            
                method.invoke(null, name, extra);
                
            } else if ("setCustomCohort".equals(event)) {
                int cohort = 0;
                String msg = null;
                JSONObject valJson; // value json
                try {
                    // Both cohort (an integer) and msg are required, for example
                    // {"cohort":2,"msg":"vip"}; a missing key or malformed text aborts before
                    // setCustomCohort.
                    valJson = new JSONObject(param);
                    /*
                     param=[cohort,msg]
                               |    |         
                               |    +----string
                               |         
                               +----int
                     */
                    cohort = valJson.getInt("cohort");
                    msg = valJson.getString("msg");
                } catch (JSONException e) {
                    Log.e(TAG, "json parse error");
                    e.printStackTrace();
                    return;
                }
                
                final String METHOD_SCC = "setCustomCohort";
                Method method = sdkClass.getMethod(METHOD_SCC, 
                                 int.class, String.class);            
            
                method.invoke(null, cohort, msg);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * MAT广告SDK信息统计
     * @param className 广告SDK类名
     * @param event SDK方法
     * @param param 配置参数
     * @param bundle 一些包含特殊定义的统计时放入的数据
     */
    public void mat(String className, String event, String param, Bundle bundle) 
    {
        Log.d(TAG, "MAT");
        Log.d(TAG, "className=" + className);
        Log.d(TAG, "event=" + event);
        Log.d(TAG, "param=" + param);
        
        try {
            Class<?> sdkClass = Class.forName(className);
            if ("INIT".equals(event)) {
                
                // init is called only when both MAT_ADVERTISER_ID and MAT_CONVERSION_KEY are
                // non-empty; if either is missing, one error is logged and the SDK is left
                // uninitialised.
                String ADVERTISER_ID = getPropStr("MAT_ADVERTISER_ID");
                String CONVERSION_KEY = getPropStr("MAT_CONVERSION_KEY");

                if (!TextUtils.isEmpty(ADVERTISER_ID) 
                        && !TextUtils.isEmpty(CONVERSION_KEY)) {
                    final String init = "init";
                    Method method = sdkClass.getMethod(init, Context.class, String.class, String.class);
                    method.invoke(null, myCtx, ADVERTISER_ID, CONVERSION_KEY);
                } else {
                    Log.e(TAG, "MAT_ADVERTISER_ID或MAT_CONVERSION_KEY为空");
                }
            } else if ("REGISTRATION".equals(event)) {
                String userId = "";
                JSONObject valJson; // value json
                try {
                    // REGISTRATION needs JSON with userId, for example {"userId":"u1"}. The empty
                    // string from completedRegistration fails to parse, so mat logs an error and
                    // reports nothing.
                    valJson = new JSONObject(param);
                    /*
                     param=userId
                            |
                            +---string
                                       
                     */
                    userId = valJson.getString("userId");

                } catch (JSONException e) {
                    Log.e(TAG, "json parse error");
                    e.printStackTrace();
                    return;
                }

                final String METHOD_REGISTRATION = "handleRegistration";
                Method method = sdkClass.getMethod(METHOD_REGISTRATION, String.class);
                method.invoke(null, userId);
            } else if ("PURCHASE".equals(event)) {
                String userId = "";
                float price = 0;
                String currency = "";
                String orderId = null;
                JSONObject valJson; // value json
                try {
                    valJson = new JSONObject(param);
                    /*
                     param=[userId,price,currency,orderId]
                               |     |      |      |   
                               |     |      |      +----string 可选项
                               |     |      +----string
                               |     +----double
                               +----string
                                       
                     */
                    userId = valJson.getString("userId");
                    // price is read as a double and narrowed to float, and orderId stays null when
                    // absent. For example {"userId":"u1","price":4.99,"currency":"USD"} gives
                    // handlePurchase("u1", 4.99f, "USD", null).
                    price = (float) valJson.getDouble("price");
                    currency = valJson.getString("currency");
                    if (true == valJson.has("orderId")) {
                        orderId = valJson.getString("orderId");
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "json parse error");
                    e.printStackTrace();
                    return;
                }

                final String METHOD_PURCHASE = "handlePurchase";
                Method method = sdkClass.getMethod(METHOD_PURCHASE, 
                         String.class, float.class, String.class, String.class);
                method.invoke(null, userId, price, currency, orderId);
            } else if ("ON_RESUME".equals(event)) {
                final String METHOD_ONRESUME = "onResume";
                Method method = sdkClass.getMethod(METHOD_ONRESUME);
                method.invoke(null);
            } else if ("LEVEL".equals(event)) {
                String userId = "";
                String levelEvent = "";
                JSONObject valJson; // value json
                
                try {
                    valJson = new JSONObject(param);
                    /*
                     param=[userId,event]
                               |     |      
                               |     +----string (关卡id)
                               +----string
                                       
                     */
                    userId = valJson.getString("userId");
                    // The value under the key event is the name reported to handleEvent, separate
                    // from the outer event string, which here is LEVEL.
                    levelEvent = valJson.getString("event");
                } 
                catch (JSONException e) {
                    Log.e(TAG, "json parse error");
                    e.printStackTrace();
                    return;
                }
                
                final String METHOD_EVENT = "handleEvent";
                Method method = sdkClass.getMethod(METHOD_EVENT, 
                         String.class, String.class);            
                
                method.invoke(null, userId, levelEvent);
            } else {
               // Every other event, including OPEN_SESSION from activateApp, needs JSON with
               // userId and event. An empty param fails to parse, so the catch logs an error and
               // returns.
               String userId = "";
               String eventName = "";
               JSONObject valJson; // value json
               
               try
               {
                  valJson = new JSONObject(param);
                  /*
                  param=[userId,event]
                  |      |       
                  |      +----string
                  +----string
                  
                   */
                  userId = valJson.getString("userId");
                  eventName  = valJson.getString("event");
               } 
               catch (JSONException e) {
                  Log.e(TAG, "json parse error");
                  e.printStackTrace();
                  return;
               }
               
               final String METHOD_EVENT = "handleEvent";
               Method method = sdkClass.getMethod(METHOD_EVENT, 
                        String.class, String.class);            
               
               method.invoke(null, userId, eventName);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();   
        }
    }
    
    private void invokeEventAll(String event, String param, Bundle bundle) {
        // Sends one event to every registered SDK. Each adSdkMap key names the public handler
        // method that is called with that SDK's class name. The catches sit inside the loop, so an
        // exception from one handler, arriving wrapped in InvocationTargetException, is printed
        // and the next SDK still receives the event.
        Method method = null;
        Class<?> mgrClass = AdvertMgr.class;
        
        // With no SDK registered, for example before init or after a failed dex scan, an error is
        // logged and no handler runs.
        if (adSdkMap != null && adSdkMap.size() >= 1) {
            for (String key : adSdkMap.keySet()) {
                try {
                    method = mgrClass.getMethod(key, String.class, String.class, String.class, Bundle.class);
                    method.invoke(this, adSdkMap.get(key), event, param, bundle);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }  catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG, "没有读取到广告SDK信息");
        }
    }

    /**
     * 应用级激活，向所有已识别的广告SDK发送OPEN_SESSION事件
     */
    public void activateApp () {
        // Every registered handler receives OPEN_SESSION with an empty param and a null bundle.
        // For example facebook logs it with value 0, appsflyer calls sendTracking, and handlers
        // that expect JSON, such as mat, log a parse error and return.
        invokeEventAll("OPEN_SESSION", "", null);
    }

    /**
     * 注册上报
     */
    public void completedRegistration () {
        // Every registered handler receives REGISTRATION with an empty param. Handlers that need a
        // numeric or JSON param, such as partytrack and mat, only print or log the parse failure.
        invokeEventAll("REGISTRATION", "", null);
    }

    /** 统计事件通道，广告有provision和业务各自制订的事件处理，该接口统一处理
     * @param event 广告SDK方法
     * @param chnlDetail 渠道id到对应参数的映射
     */
    public void trackEvent (String event, Map<String, String> chnlDetail) {
        // Each map key picks a handler and its value becomes that handler's param, so each SDK
        // gets its own format. For example, event PURCHASE with
        // {"adjust":"abc123|4.99","facebook":"4.99"} sends trackEvent and trackRevenue to adjust
        // and handlePurchase(4.99, null) to facebook.
        if (chnlDetail != null && chnlDetail.size() > 0) {
            // 遍历map, 以广告sdk名字做为方法名，调用不同SDK事件处理方法
            for (String key : chnlDetail.keySet()) {
                invokeEvent(event, key, chnlDetail.get(key), null);
            }
        }
    }

    /** 统计事件通道，广告有provision和业务各自制订的事件处理，该接口统一处理
     * 和上述接口相比，多加了Bundle，有些统计事件可能会传递额外参数
     * @param event 广告SDK方法
     * @param chnlDetail 渠道id到对应参数的映射
     * @param bundle 业务调用对应sdk的方法时，有些事件除了基本数据，可能还会传额外参数
     */
    public void trackEvent (String event, Map<String, String> chnlDetail, Bundle bundle) {
        // The same bundle object goes to every handler named in the map; handlers that ignore
        // bundles simply drop it.
        if (chnlDetail != null && chnlDetail.size() > 0) {
            for (String key : chnlDetail.keySet()) {
                invokeEvent(event, key, chnlDetail.get(key), bundle);
            }
        }
    }

    /**
     * 广告sdk的统计事件都可以用上这个，如果ＳＤＫ的统计事件不能用，
     * 需要特殊化事件名，可以在上面插桩自己的处理方法，并在invokeEvent中调用新加的插桩方法，
     * @param event
     * @param chnl
     * @param param
     * @param bundle
     */
    private void invokeEvent(String event, String chnl, String param, Bundle bundle) {
        Method method = null;
        Class<?> mgrClass = AdvertMgr.class;
        // An empty event is rejected here before any lookup, but an empty or null param is passed
        // through unchanged for the handler to interpret.
        if (adSdkMap != null && adSdkMap.size() >= 1) {
            if (!TextUtils.isEmpty(event)) {
                try {
                    // chnl serves both as the handler method name and as the adSdkMap key. A name
                    // with no public handler, such as "Facebook" with a capital letter, throws
                    // NoSuchMethodException, which is only printed. A handler name that was never
                    // registered receives null as its className.
                    method = mgrClass.getMethod(chnl, String.class, String.class, String.class, Bundle.class);
                    method.invoke(this, adSdkMap.get(chnl), event, param, bundle);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "事件为空");
            }
        } else {
            Log.e(TAG, "没有读取到广告SDK信息");
        }
    }
}
