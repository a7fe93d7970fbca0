/*
 * Static helpers that read device and locale facts: a locale tag and language code, the telephony
 * device ID, a serial as bytes, network availability, the app's version code and the screen size.
 * Each call queries the platform afresh and keeps no state. Missing values fall back to "zh-hk",
 * an empty string, -1 or false, depending on the method.
 */
package com.netease.mpay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class DeviceUtils {

    @SuppressLint("DefaultLocale")
    public static String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        Logger.log("language:" + language + "," + "country:" + country);
        // Both parts must be non-blank. For example, language "en" and country "US" give "en-us",
        // while an empty country gives "zh-hk".
        if (language != null && language.trim().length() > 0 && country != null && country.trim().length() > 0) {
            language = new StringBuilder(language).append("-").append(country).toString().toLowerCase();
        } else {
            language = "zh-hk";
        }
        return language;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        if (telephonyManager != null) {
            imei = telephonyManager.getDeviceId();
        }

        // getDeviceId may return null; mapping null to an empty string lets the trim below run and
        // means callers never get null.
        if (imei == null) {
            imei = "";
        }

        return imei.trim();

    }

    /**
     * The device's serial as bytes, never null: the UTF-8 bytes of ANDROID_ID, or of Build.SERIAL
     * when there is none.
     */
    public static byte[] getSerial(Context context) {
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (serial == null) {
            // Build.SERIAL is used only when ANDROID_ID is null; an empty ANDROID_ID is kept as
            // is.
            serial = Build.SERIAL;
        }
        try {
            return serial.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo info = mgr.getActiveNetworkInfo();

        return info != null && info.isAvailable();
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 means the package manager does not know this package.
            return -1;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        Logger.log("language:" + language);
        // Unlike getLocaleTag, this result has no country part and no lower-casing; a blank
        // language falls back to "zh-hk".
        if (language == null || language.trim().length() <= 0) {
            language = "zh-hk";
        }
        return language;
    }

    public static String getScreenResolution(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The shorter side always comes first, so a 1920 by 1080 landscape display gives
        // "1080x1920".
        if (metrics.widthPixels < metrics.heightPixels) {
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }
        return metrics.heightPixels + "x" + metrics.widthPixels;
    }


}
