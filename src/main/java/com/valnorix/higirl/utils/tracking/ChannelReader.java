/*
 * Finds the app's distribution channel and caches it. getChannel checks the value held in memory,
 * then a value saved in default SharedPreferences under the same version code. Last it checks an
 * entry name under META-INF in the installed APK. A channel read from the APK is saved, so later
 * launches skip the zip scan. A saved value is ignored once the version code changes, so an
 * updated APK is read again.
 */
package com.valnorix.higirl.utils.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道号读取工具
 */
public class ChannelReader {

    /**
     * Once this is non-empty, it is returned without reading preferences or the APK again.
     */
    private static String channel;

    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = readChannelFromApk(context, "channel");
        if (!TextUtils.isEmpty(channel)) {
            //apk中读取到channel 后 保存至本地
            saveChannel(context, channel);
            return channel;
        }

        // defaultChannel is returned but not stored, so the whole lookup repeats on each call
        // until a channel is found.
        return defaultChannel;

    }

    private static String readChannelFromApk(Context context, String prefix) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        prefix = "META-INF/" + prefix;
        String ret = "";
        // 遍历apk包
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first entry whose name starts with META-INF/channel is used.
                if (entryName.startsWith(prefix)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The channel is everything after the first underscore: META-INF/channel_abc_1 gives
        // abc_1. A name without an underscore, or no match at all, gives an empty string.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);
        }

        return "";
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("channel", channel);
        // The version code is stored with the channel so that loadSavedChannel can reject the
        // value after an update.
        editor.putInt("channel_version", getVersionCode(context));
        // commit writes synchronously, so the saved value is on disk before getChannel returns.
        editor.commit();
    }



    private static String loadSavedChannel(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int newVersion = getVersionCode(context);
        // A missing current version, a missing stored version or a mismatch each give an empty
        // string, which makes getChannel fall through to the APK.
        if (newVersion == -1) {
            return "";
        }

        int oldVersion = preferences.getInt("channel_version", -1);
        if (oldVersion == -1) {
            return "";
        }

        if (newVersion != oldVersion) {
            return "";
        }

        return preferences.getString("channel", "");
    }

    /**
     * -1 signals that the package info could not be read.
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

}
