/*
 * Reads device and system facts through Android APIs, each getter catching failures and mapping
 * null to "" through nonNull. getUniqueSerial hashes androidId, serial and model together; getMac
 * falls back from WifiInfo to the wlan0 interface. getOAID reports the unsupported result at once,
 * on the calling thread. setFullScreen hides the system bars for an Activity.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.pritatix.sdk.callback.Callable;

import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息工具，取不到的值返回空串
 */
public class PhoneUtil {

    /**
     * OAID由厂商设备服务提供，本工程未集成该服务，回调空oaid和非0的oaidCode（不支持）
     */
    public static void getOAID(Context context, Callable<Object> callable) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("oaid", "");
        map.put("oaidCode", -1);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "当前设备不支持获取oaid");
        // The callback gets the map before this method returns, and a null callback just means the
        // result is dropped.
        if (callable != null) {
            callable.call(map);
        }
    }

    /**
     * 设备唯一标识：androidId、序列号和机型的MD5
     */
    public static String getUniqueSerial(Context context) {
        // An empty part simply drops out of the concatenation, so without a serial the hash covers
        // only androidId and model; the input is never null, so the result is 32 hex characters.
        return MD5Util.getMD5(getAndroidId(context) + getSerialno() + getDeviceMODEL());
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; without it a SecurityException lands
            // in the catch and "" is returned.
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取imei失败：" + e.getMessage());
            return "";
        }
    }

    /**
     * wd游戏使用的imei：8.0以上取设备的IMEI，否则取deviceId
     */
    public static String getWdImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From Android O getImei is used; older versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return nonNull(tm.getImei());
            }
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取imei失败：" + e.getMessage());
            return "";
        }
    }

    /**
     * 从WifiInfo读取mac
     */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // On recent Android versions WifiInfo reports the placeholder 02:00:00:00:00:00
            // instead of the real address, which getMac checks for.
            return nonNull(wifiManager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取mac失败：" + e.getMessage());
            return "";
        }
    }

    /**
     * 先取WifiInfo的mac，取不到或为系统占位值时改读wlan0网卡
     */
    public static String getMac(Context context) {
        String mac = getLocalMacAddressFromWifiInfo(context);
        // Example: WifiInfo gives "02:00:00:00:00:00", so wlan0 is read instead; that result may
        // be "" as well.
        if (PreCheck.isAnyBlank(mac) || "02:00:00:00:00:00".equals(mac)) {
            mac = getLogmonitorMac();
        }
        return mac;
    }

    /**
     * 读wlan0网卡的硬件地址
     */
    public static String getLogmonitorMac() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            // No wlan0 interface, or one without a hardware address, yields "".
            byte[] address = ni == null ? null : ni.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                // Two lowercase hex digits per byte joined by colons, as in aa:bb:cc:dd:ee:ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取mac失败：" + e.getMessage());
            return "";
        }
    }

    public static String getSerialno() {
        String serial;
        try {
            // From Android O getSerial is used, which needs permission; a SecurityException falls
            // back to the Build.SERIAL field.
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            serial = Build.SERIAL;
        }
        // Build.UNKNOWN is the platform's text for a missing value, so it maps to "" just like
        // null.
        return Build.UNKNOWN.equals(serial) ? "" : nonNull(serial);
    }

    public static String getAndroidId(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static String getDeviceMODEL() {
        return nonNull(Build.MODEL);
    }

    public static String getLanguage(Context context) {
        // Language and country come from the same resolved locale, so the two always agree with
        // each other.
        return nonNull(getLocale(context).getLanguage());
    }

    public static String getCountry(Context context) {
        return nonNull(getLocale(context).getCountry());
    }

    /**
     * 隐藏状态栏和导航栏
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        // FLAG_FULLSCREEN hides the status bar at window level; the system UI flags then hide
        // navigation, and IMMERSIVE_STICKY shows swiped-in bars only briefly.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static Locale getLocale(Context context) {
        // Configuration.locale is the primary locale; a null falls back to the JVM default.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
