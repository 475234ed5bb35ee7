/*
 * Gathers device and app identifiers into public static fields that RequestHelper sends with each
 * request. initDeviceInfo is the entry point. Through initDeviceId it reads the Android ID, a
 * digit string built from the build properties, the IMEI and the Wi-Fi MAC. It then reuses a
 * Device_ID saved in default SharedPreferences or, when none is saved, stores an MD5 hash of those
 * four values as the uuid. Channel, app version and OS release are filled afterwards, and every
 * field keeps its initial value until initDeviceInfo runs.
 */
package com.valnorix.higirl.background.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valnorix.higirl.utils.tracking.ChannelReader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

    /**
     * Set by initDeviceId to the saved Device_ID, a freshly computed hash, or "UNKNOWN".
     */
    public static String uuid = null; //deviceId
    public static String imei = null; //IMEI
    public static String mac = null; //Mac
    public static String channel = null;   //qudao
    public static String ver = "0.7";   //ver
    public static String osName = null;
    public static String defaultChannel = "10000";
    public static String clientId = "1";   // clientId
    public static String clientVersion = "1.3";// app版本号
    public static String osVersion = null;
    public static String hardwareId = ""; //硬件标识码
    public static String androidId = "";
    public static String deviceVersion; //系统版本号
    public static String reservedString; // 包名
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Call this before any request. initDeviceId runs first because it fills the fields the hash
     * reads. deviceVersion is the OS release with its spaces removed, e.g. "8.1 beta" becomes
     * "8.1beta".
     */
    public static void initDeviceInfo(Context context) {
        initDeviceId(context);
        loadImei(context);
        loadMacAddress(context);
        loadChannel(context);
        loadAppVersion(context);
        /*系统版本*/
        deviceVersion = android.os.Build.VERSION.RELEASE.trim().replaceAll(" ", "");
    }

    public static void buildHardwareId(Context ctx) {
        // Each digit is one build string's length mod 10, e.g. a 12-character MODEL gives 2, so
        // the result is "35" plus 13 digits, 15 characters in all.
        hardwareId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10); // 13 digits
    }

    private static void computeDeviceHash() {
        // Null parts concatenate as the text "null", so a missing IMEI or MAC still yields a hash.
        String m_szLongID = imei + hardwareId + androidId + mac;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // MD5 yields 16 bytes, which the loop renders as 32 hex digits.
        byte p_md5Data[] = m.digest();

        String m_szUniqueID = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            int b = (0xFF & p_md5Data[i]);
            // Pads bytes below 0x10, e.g. 0x0A becomes "0a" rather than "a", which keeps the
            // result at exactly 32 characters.
            if (b <= 0xF)
                m_szUniqueID += "0";
            m_szUniqueID += Integer.toHexString(b);
        }
        uuid = m_szUniqueID.toUpperCase();
    }

    public synchronized static void loadAndroidId(Context ctx) {
        androidId = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static void initDeviceId(Context ctx) {
        // These four loads come first because computeDeviceHash reads the fields they set.
        loadAndroidId(ctx);
        buildHardwareId(ctx);
        loadImei(ctx);
        loadMacAddress(ctx);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A saved ID wins, so once stored the uuid stays the same across launches, and the hash is
        // computed only when nothing is saved yet.
        String deviceId = settings.getString("Device_ID", null);
        if (deviceId == null) {
            computeDeviceHash();
            deviceId = uuid;
            if (deviceId != null) {
                // 保存
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(ctx).edit();
                editor.putString("Device_ID", deviceId);
                editor.commit();
            }
        }
        // Only a null ID ends up as "UNKNOWN".
        if (deviceId != null)
            uuid = deviceId;
        else
            uuid = "UNKNOWN";
    }

    //IMEI 码手机唯一标识
    private static void loadImei(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The value read through TelephonyManager may be null, and RequestHelper sends it as it
        // is.
        imei = telephonyManager
                .getDeviceId();
    }


    private static void loadMacAddress(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Stored exactly as WifiInfo returns it, with no formatting.
        String macAddress = wifiInfo.getMacAddress();
        mac = macAddress;

    }


    private static void loadChannel(Context ctx) {
        //渠道
        channel = ChannelReader.getChannel(ctx, "10000");

    }

    /*当前版本号*/
    public static void loadAppVersion(Context ctx) {
        // On failure clientVersion keeps its previous value, initially "1.3".
        try {
            String pkName = ctx.getPackageName();
            // Uses the versionName of this app's own package.
            clientVersion = ctx.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
