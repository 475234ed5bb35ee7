/*
 * Downloads a patch APK, checks it against the installed app, loads its code and calls its
 * annotated methods in place of built-in code. downloadPatch fetches the archive to a temporary
 * file and renames it to a version-named APK. applyPatch then runs on a new thread, checks the
 * signature, version and zip header, and builds a class loader. collectPatchMethods fills a shared
 * id-to-method table, which hasPatchMethod and invokePatch read. Any failed check or load goes
 * through cleanPatch, which empties the table and deletes the patch files.
 */
package com.beldavio.patch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.api.HttpApi;
import com.valnorix.util.Logger;
import com.valnorix.base.util.Md5Util;
import com.valnorix.util.Reflect;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class PatchManager <T> {

    /**
     * Holds the loader from the last successful applyPatch; it parents on the app loader, so patch
     * classes can see app classes.
     */
    private static DexClassLoader patchClassLoader;
    /**
     * Maps a PatchEntry id to its patch method; it is filled only by collectPatchMethods and
     * emptied by cleanPatch.
     */
    private static SparseArray<Method> patchMethods = new SparseArray<Method>();
    /**
     * MD5 of the last downloaded URL, not of its content; it starts empty in every process, so the
     * same URL is downloaded again after a restart.
     */
    private static String patchMd5 = "";

    /**
     * Files are named after the installed version name, for example "2.3.1.apk" and "2.3.1.dex",
     * so a patch file is tied to one app version.
     */
    private static File getPatchApkFile(Context context) {
        return new File(context.getFilesDir(), getVersionName(context) + ".apk");
    }

    private static File getPatchDexFile(Context context) {
        return new File(context.getFilesDir(), getVersionName(context) + ".dex");
    }

    /**
     * Empties the method table and the Reflect cache before deleting the files, so no lookup can
     * return a method from a rejected or removed patch.
     */
    private static void cleanPatch(Context context) {
        Logger.logInfoTagged("PatchUtil", "cleanPatch");
        patchMethods.clear();
        Reflect.clearCache();
        deletePatchFiles(context);
    }

    private static void deletePatchFiles(Context context) {
        Logger.logInfoTagged("PatchUtil", "deletePatchFile");
        File dexFile = getPatchDexFile(context);
        if (dexFile != null && dexFile.exists()) {
            dexFile.delete();
        }
        File dataFile = getPatchApkFile(context);
        if (dataFile != null && dataFile.exists()) {
            dataFile.delete();
        }
    }

    /**
     * An empty URL removes the current patch; a URL whose MD5 matches the last download is
     * skipped, and any other URL starts a new download.
     */
    public static void downloadPatch(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            cleanPatch(context);
        } else {
            final String md5 = Md5Util.md5(url);
            if (!md5.equals(patchMd5)) {
                // Every download writes to the same temporary name, which onDownloaded renames;
                // onException deletes it.
                final File tmpFile = new File(context.getFilesDir(), "p.tmp");
                HttpApi.getInstance().download(null, url, null, tmpFile.getAbsolutePath(), new ApiCallback<File>() {

                    @Override
                    public void onComplete(File obj) {
                        onDownloaded(obj);
                    }

                    @Override
                    public void onStart(long id) {
                        super.onStart(id);
                    }

                    @Override
                    public void onException(ApiException e) {
                        if (tmpFile != null && tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }

                    // Records the URL hash first and clears the old patch, then renames the temp
                    // file to the version-named APK before applying it. applyPatch reads and loads
                    // the file, so it runs on its own thread.
                    public void onDownloaded(File file) {
                        patchMd5 = md5;
                        cleanPatch(context);
                        final File newPatchDataFle = getPatchApkFile(context);
                        // The return value of renameTo is not checked; if the rename fails,
                        // applyPatch finds no file and does nothing.
                        file.renameTo(newPatchDataFle);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                applyPatch(context, newPatchDataFle);
                            }
                        }).start();
                    }
                });
            }
        }
    }

    /**
     * Does nothing if the file is missing. The patch is loaded only if its signing certificate MD5
     * equals the installed one, it starts with a zip header, and its version code and name both
     * match the installed app; otherwise everything is cleaned.
     */
    public static void applyPatch(Context context, File file) {
        if (file.exists()) {
            String sign = SignatureUtil.getInstalledSignatureMd5(context);
            String psign = SignatureUtil.getArchiveSignatureMd5(context, file.getAbsolutePath());
            PackageInfo pInfo = SignatureUtil.getArchivePackageInfo(context, file.getAbsolutePath());
            int curVerCode = getVersionCode(context);
            String curVerName = getVersionName(context);

            if(pInfo != null) {
                Logger.logInfoTagged("PatchUtil", "version_p:" + pInfo.versionCode + " " + pInfo.versionName);
                Logger.logInfoTagged("PatchUtil", "version_c:" + curVerCode + " " + curVerName);
            }

            Logger.logInfoTagged("PatchUtil", "sign:" + sign + "  psign:" + psign);


            if (!TextUtils.isEmpty(sign) && sign.equals(psign) && pInfo != null
                    && isZipArchive(file)
                    && pInfo.versionCode == curVerCode
                    && curVerName.equals(pInfo.versionName)) {
                try {
                    ApplicationInfo info = context.getApplicationInfo();
                    String nativeLibraryDir;
                    // FROYO is API 8; from API 9 on, the path comes from ApplicationInfo, and
                    // before that the app's lib folder path is built from the package name.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                        nativeLibraryDir = info.nativeLibraryDir;
                    } else {
                        nativeLibraryDir = "/data/data/" + info.packageName + "/lib/";
                    }
                    File optimizedDirectory = context.getFilesDir();
                    File dexFile = getPatchDexFile(context);
                    // The stale dex file is deleted so that collectPatchMethods writes fresh
                    // optimized output from the new APK.
                    if (dexFile.exists()) {
                        dexFile.delete();
                    }
                    patchClassLoader = new DexClassLoader(file.getAbsolutePath(), optimizedDirectory.getAbsolutePath(), nativeLibraryDir, context.getClassLoader());

                    Logger.logInfoTagged("PatchUtil", "patchClsLoader:" + patchClassLoader);
                    collectPatchMethods(context, patchClassLoader);
                    // The methods are already collected when the files are removed, so the patch
                    // stays in memory for this process only.
                    deletePatchFiles(context);
                } catch (Throwable t) {
                    // Any failure while loading, including Errors, removes the patch completely,
                    // so no half-filled table is left.
                    cleanPatch(context);
                }
            } else {
                cleanPatch(context);
            }
        }
    }

    /**
     * Checks for the zip local-file header bytes 'P','K',3,4; a file shorter than four bytes or
     * one that cannot be read returns false.
     */
    private static boolean isZipArchive(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] header = new byte[4];
            int read = 0;
            // The loop is needed because read may return fewer bytes than asked for; a negative
            // count means the end of the file came first.
            while (read < header.length) {
                int n = in.read(header, read, header.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
            return header[0] == 'P' && header[1] == 'K' && header[2] == 3 && header[3] == 4;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the version-named APK as a DexFile, loads every class it lists through the patch
     * loader, and records each declared method that has PatchEntry under its id.
     */
    private static void collectPatchMethods(Context context, DexClassLoader loader) {
        DexFile dexfile = null;
        try {
            Logger.logInfoTagged("PatchUtil", "calPatchRules:");
            // The APK path is rebuilt from the context, not taken from the loader, so this relies
            // on applyPatch having been given that same file.
            dexfile = DexFile.loadDex(getPatchApkFile(context).getAbsolutePath(), getPatchDexFile(context).getAbsolutePath(), 0);
            if(dexfile == null) {
                Logger.logInfoTagged("PatchUtil", "dexfile is null return");
                return;
            }
            Enumeration<?> enumeration = dexfile.entries();
            ArrayList<String> classNameList = new ArrayList<String>();
            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    classNameList.add((String) enumeration.nextElement());
                }
            }
            Logger.logInfoTagged("PatchUtil", "classNameList-size:" + classNameList.size());
            Iterator<?> it = classNameList.iterator();
            Class<?> cls;
            while (it.hasNext()) {
                String className = (String) it.next();
                Logger.logInfoTagged("PatchUtil", "classNameList:" + className);
                cls = dexfile.loadClass(className, loader);
                Logger.logInfoTagged("PatchUtil", "cls:" + cls);
                Method[] methods = cls.getDeclaredMethods();
                for (Method m : methods) {
                    Logger.logInfoTagged("PatchUtil", "method:" + m);
                    Annotation[] annos = m.getAnnotations();
                    if (annos != null) {
                        for (int i = 0; i < annos.length; i++) {
                            Annotation anno = annos[i];
                            if (anno != null && anno instanceof PatchEntry) {
                                int id = ((PatchEntry) anno).id();
                                // If two methods share an id, the one scanned later replaces the
                                // earlier one; methods without an explicit id are stored under -1.
                                patchMethods.put(id, m);
                                Logger.logInfoTagged("PatchUtil", id + ";" + className + " " + m.getName());
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            // One bad class stops the whole scan and clears every method already put in the table.
            cleanPatch(context);
        } finally {
            if(dexfile != null) {
                try {
                    dexfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean hasPatchMethod(int id) {
        return patchMethods.get(id) != null;
    }

    /**
     * Returns null when no method has this id or when the call throws, so a caller cannot tell a
     * null result from a skipped or failed patch.
     */
    public static Object invokePatch(Object obj, int id, Object args[]) {
        if(hasPatchMethod(id)) {
            try {
                return invokeMethod(obj, patchMethods.get(id), args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Patch methods are called as static methods whose first parameter is the target object: args
     * {a, b} become {instance, a, b} and invoke gets a null receiver.
     */
    public static Object invokeMethod(Object instance, Method method, Object args[]) throws Exception {
        try {
            Object newargs[] = new Object[args.length + 1];
            newargs[0] = instance;
            for (int i = 0; i < args.length; i++) {
                newargs[i + 1] = args[i];
            }
            // setAccessible lets non-public patch methods be called.
            method.setAccessible(true);
            return method.invoke(null, newargs);
        } finally {
            Logger.logInfoTagged("PatchUtil", instance + " " + args);
        }
    }

    /**
     * Returns -1 if the package manager cannot find this app.
     */
    private static int getVersionCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    private static String getVersionName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    static { //initial
        // At class setup the table is still empty, so this returns null without calling anything.
        invokePatch(null, -1, null);
    }

}
