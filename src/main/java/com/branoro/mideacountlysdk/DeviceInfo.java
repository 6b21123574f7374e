/*
 * Builds the device and app attributes attached to each tracking event. The three package-level
 * builders all start from common(), which fills the device id, model, OS version, package, app
 * version, network type and timestamp, and then add their own keys. Each call makes a fresh
 * JSONObject, so one caller can add fields without touching another's. A JSONException is printed,
 * and the partly filled object is still returned.
 */
package com.branoro.mideacountlysdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点中的设备与应用信息，每次返回新的 JSONObject
 */
class DeviceInfo {

    /**
     * 基础数据（安装、启动、登录、登出、后台）
     */
    static JSONObject getBasicDataJson(Context context) {
        JSONObject json = common(context);
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width by height in pixels for the current orientation, for example 1080x2340 in
            // portrait.
            json.put("device_resolution", metrics.widthPixels + "x" + metrics.heightPixels);
            json.put("device_brand", Build.BRAND);
            json.put("opt_system_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 行为数据（点击、滑动、自定义、H5）
     */
    static JSONObject getBehaviorData(Context context) {
        // Behavior events get only the common fields: no resolution, brand or OS type.
        return common(context);
    }

    /**
     * 错误日志
     */
    static JSONObject getCrashData(Context context) {
        // Crash data adds only the OS type to the common fields.
        JSONObject json = common(context);
        try {
            json.put("opt_system_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject common(Context context) {
        JSONObject json = new JSONObject();
        try {
            // ANDROID_ID can be null. org.json then drops the key instead of storing null.
            json.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("device_model", Build.MODEL);
            json.put("opt_system_version", Build.VERSION.RELEASE);
            json.put("app_package", context.getPackageName());
            json.put("app_version", appVersion(context));
            json.put("network_type", networkType(context));
            // A formatter is created per call, so no SimpleDateFormat (which is not thread-safe)
            // is shared between callers. The time is local, 24-hour, to the second.
            json.put("action_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName removes the key. Any lookup exception yields an empty string
            // instead.
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi reports mobile, including Ethernet.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
