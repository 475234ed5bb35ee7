/*
 * Computes MD5 fingerprints of signing certificates, formatted as colon-separated upper-case hex,
 * for the installed app and for an APK file. For an archive the public getPackageArchiveInfo is
 * tried first. If it gives no signature, the hidden PackageParser is called by reflection, trying
 * three generatePackageInfo signatures in turn. PatchManager compares the two fingerprints as
 * strings.
 */
package com.beldavio.patch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

public class SignatureUtil {

    /**
     * Writes the high nibble and then the low nibble; for the byte 0xF3, (b & 0xf0) >> 4 is 15
     * ('F') and b & 0x0f is 3, giving "F3".
     */
    private static void appendHexByte(byte b, StringBuffer buf) {
        char[] digits = {
                '0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D',
                'E', 'F'};
        buf.append(digits[(b & 0xf0) >> 4]);
        buf.append(digits[b & 0x0f]);
    }

    /**
     * Joins the bytes with a colon between each pair and none at the end, so {0x0A, 0xFF} becomes
     * "0A:FF"; an empty array gives an empty string.
     */
    private static String toColonHex(byte[] a) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0, n = a.length; i < n; i++) {
            appendHexByte(a[i], buf);
            if (i < (n - 1)) {
                buf.append(":");
            }
        }
        return buf.toString();
    }

    /**
     * Parses an APK through the hidden PackageParser by reflection and returns its PackageInfo, or
     * null if parsing or every lookup fails.
     */
    public static PackageInfo getPackageInfoFromParser(String archiveFilePath, int flags) {
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Class<?> packageClass = Class.forName("android.content.pm.PackageParser$Package");
            Method parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, int.class});
            Method collectCertificatesMethod = packageParserClass.getDeclaredMethod("collectCertificates", new Class[]{packageClass, int.class});
            Constructor<?> packageParserConstructor = packageParserClass.getConstructor(new Class<?>[]{String.class});
            packageParserConstructor.setAccessible(true);
            parsePackageMethod.setAccessible(true);
            collectCertificatesMethod.setAccessible(true);
            Object packageParser = packageParserConstructor.newInstance(new Object[]{archiveFilePath});
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Object pkg = parsePackageMethod.invoke(packageParser, new Object[]{new File(archiveFilePath), archiveFilePath, metrics, new Integer(0)});
            if (pkg == null) {
                return null;
            }
            // 64 is the GET_SIGNATURES bit; certificates are collected only then, so the signature
            // checks below can pass only when it is set.
            if ((flags & 64) != 0) {
                collectCertificatesMethod.invoke(packageParser, new Object[]{pkg, Integer.valueOf(0)});
            }
            PackageInfo pInfo;
            try {
                // Each generatePackageInfo form below is tried in order, and a result is returned
                // only if it has at least one signature; a failure or an empty result moves on to
                // the next form.
                Method generatePackageInfoMethod = packageParserClass.getDeclaredMethod("generatePackageInfo", new Class[]{packageClass, int[].class, Integer.TYPE, Long.TYPE, Long.TYPE});
                pInfo = (PackageInfo) generatePackageInfoMethod.invoke(null, new Object[]{pkg, null, Integer.valueOf(flags), Long.valueOf(0), Long.valueOf(0)});
                if (!(pInfo == null || pInfo.signatures == null || pInfo.signatures.length <= 0)) {
                    return pInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // This form takes an extra HashSet argument, passed as null.
                Method generatePackageInfoMethod2 = packageParserClass.getDeclaredMethod("generatePackageInfo", new Class[]{packageClass, int[].class, Integer.TYPE, Long.TYPE, Long.TYPE, HashSet.class});
                if (generatePackageInfoMethod2 != null) {
                    pInfo = (PackageInfo) generatePackageInfoMethod2.invoke(null, new Object[]{pkg, null, Integer.valueOf(flags), Long.valueOf(0), Long.valueOf(0), null});
                    if (!(pInfo == null || pInfo.signatures == null || pInfo.signatures.length <= 0)) {
                        return pInfo;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                Class<?> userStateClass = Class.forName("android.content.pm.PackageUserState");
                // This form also takes a PackageUserState, built with its no-argument constructor.
                Method generatePackageInfoMethod3 = packageParserClass.getDeclaredMethod("generatePackageInfo", new Class[]{packageClass, int[].class, Integer.TYPE, Long.TYPE, Long.TYPE, HashSet.class, userStateClass});
                Object userState = userStateClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                pInfo = (PackageInfo) generatePackageInfoMethod3.invoke(null, new Object[]{pkg, null, Integer.valueOf(flags), Long.valueOf(0), Long.valueOf(0), null, userState});
                if (!(pInfo == null || pInfo.signatures == null || pInfo.signatures.length <= 0)) {
                    return pInfo;
                }
            } catch (Exception e22) {
                e22.printStackTrace();
            }
        } catch (Exception e2222) {
            Log.e("Signature Monitor", "android.content.pm.PackageParser reflection failed: " + e2222.toString());
        }
        return null;
    }

    /**
     * Returns only the first certificate, or null when the parser gives none.
     */
    public static Signature getArchiveSignature(Context context, String apkPath) {
        PackageInfo packageInfo = getPackageInfoFromParser(apkPath, PackageManager.GET_SIGNATURES);
        if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length <= 0) {
            return null;
        }
        return packageInfo.signatures[0];
    }

    /**
     * Scans all installed packages for this app's own name and hashes its first certificate;
     * returns null if the app is not found or MD5 is unavailable.
     */
    public static String getInstalledSignatureMd5(Context context) {
        for (PackageInfo packinfo : context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            if (packinfo.packageName.equals(context.getPackageName()) && packinfo.signatures[0] != null) {
                try {
                    MessageDigest sgnMsgDigestMD5 = MessageDigest.getInstance("MD5");
                    sgnMsgDigestMD5.update(packinfo.signatures[0].toByteArray());
                    return toColonHex(sgnMsgDigestMD5.digest());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static PackageInfo getArchivePackageInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    }

    /**
     * Returns the colon-hex MD5 of the archive's first certificate, or null if neither lookup
     * finds a certificate.
     */
    public static String getArchiveSignatureMd5(Context context, String apkPath) {
        String digest = null;
        Signature sign = null;
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0 && packageInfo.signatures[0] != null) {
            sign = packageInfo.signatures[0];
        }
        // The reflective parser is used only when the public archive lookup yields no certificate.
        if (sign == null) {
            sign = getArchiveSignature(context, apkPath);
        }
        if (sign != null) {
            try {
                MessageDigest sgnMsgDigestMD5 = MessageDigest.getInstance("MD5");
                sgnMsgDigestMD5.update(sign.toByteArray());
                digest = toColonHex(sgnMsgDigestMD5.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }
}
