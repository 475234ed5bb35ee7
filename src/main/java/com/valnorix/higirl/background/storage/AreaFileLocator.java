/*
 * Builds every path from getRootDir, which falls back to internal storage and creates the
 * directory when it is absent. getCacheDir, getReportDir and getPictureDir add a subdirectory
 * through dir, which creates it on first use. The file getters only build File objects and never
 * create the files themselves. Several getters are aliases that return the same file as another,
 * so callers using different names still meet at one path. Only getPath needs an instance, which
 * comes from the lazily made singleton.
 */
package com.valnorix.higirl.background.storage;

import android.content.Context;
import android.os.Environment;

import com.valnorix.higirl.background.HiGirl;

import java.io.File;

/**
 * Where the app keeps its files. Everything lives under the app's own external files directory
 * (the internal files directory when there is none), except pictures saved for the user, which go
 * to the shared Pictures directory.
 *
 * <ul>
 * <li>the region (area) file: downloaded to {@link #getDownloadFile()}, then renamed to
 * {@link #getAreaFile()}, which AddressPicker reads;</li>
 * <li>camera and crop results, and the shared upload temp file, in {@link #getCacheDir()}, which
 * the main screen empties at start;</li>
 * <li>network diagnosis reports that could not be sent, one file per host, in
 * {@link #getReportDir()}.</li>
 * </ul>
 * The names under which callers ask for the same file are kept side by side.
 */
public class AreaFileLocator {

    private static final String AREA_FILE = "area.json";
    private static final String AREA_DOWNLOAD_FILE = "area.download";
    private static final String UPLOAD_TEMP_FILE = "upload_temp.jpg";

    /**
     * Made on the first getInstance call; because the getter is synchronized, two threads cannot
     * each make one.
     */
    private static AreaFileLocator instance;

    protected AreaFileLocator() {
    }

    /**
     * The locator of the shared upload temp file ({@link #getPath()}).
     */
    public static synchronized AreaFileLocator getInstance() {
        if (instance == null) {
            instance = new AreaFileLocator();
        }
        return instance;
    }

    /**
     * The one temp file that images are compressed to before upload. Every call gives the same
     * path, so an upload must be done with it before the next one is written.
     */
    public String getPath() {
        // Built anew on each call from the cache directory, so it follows the root even if the
        // root changes between calls.
        return new File(getCacheDir(), UPLOAD_TEMP_FILE).getAbsolutePath();
    }

    private static Context context() {
        return HiGirl.getInstance();
    }

    /**
     * Creates the directory and any missing parents only when it is absent; an existing directory
     * is returned as it is.
     */
    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The app's root directory: external files directory, or the internal one when there is no
     * external storage.
     */
    public static File getRootDir() {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, and then
        // everything goes to the internal files directory instead.
        File root = context().getExternalFilesDir(null);
        if (root == null) {
            root = context().getFilesDir();
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /** Temporary files (camera shots, crops, uploads); emptied at start. */
    public static File getCacheDir() {
        return dir(getRootDir(), "cache");
    }

    public static File getCacheRoot() {
        return getCacheDir();
    }

    /** Pictures saved for the user (gallery). */
    public static File getPictureDir() {
        // When the public Pictures directory is null, saved pictures go to a "higirl" folder in
        // the app root instead.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            pictures = getRootDir();
        }
        return dir(pictures, "higirl");
    }

    /** The path of a picture with this name in the picture directory. */
    public static String getFilePath(String name) {
        return new File(getPictureDir(), name).getAbsolutePath();
    }

    /** A new, not yet existing file for a camera shot or other image, named by the current time. */
    public static File createImageFile() {
        // Only the name is made here; the file itself appears once something writes to it.
        return new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static File getFile() {
        return createImageFile();
    }

    public static File createTempFile() {
        return new File(getCacheDir(), "TMP_" + System.currentTimeMillis() + ".jpg");
    }

    /** The region file in use. */
    public static File getAreaFile() {
        return new File(getRootDir(), AREA_FILE);
    }

    public static File getAreaJsonFile() {
        return getAreaFile();
    }

    public static File getAddressFile() {
        return getAreaFile();
    }

    /** Where a new region file is downloaded before it replaces {@link #getAreaFile()}. */
    public static File getDownloadFile() {
        return new File(getRootDir(), AREA_DOWNLOAD_FILE);
    }

    public static File getAreaDownloadFile() {
        return getDownloadFile();
    }

    public static File getOldAreaFile() {
        return getDownloadFile();
    }

    public static String getDownloadPath() {
        return getDownloadFile().getAbsolutePath();
    }

    /** Network diagnosis reports waiting to be sent again. */
    public static File getReportDir() {
        return dir(getRootDir(), "netdiag");
    }

    /** The report file of one host (one per host: a newer report replaces the older one). */
    public static File locate(String host) {
        // Every character other than letters, digits, dot, underscore and dash becomes an
        // underscore. For example, host "api.host:8080" gives "api.host_8080.txt", and hosts that
        // differ only in such characters share one file.
        return new File(getReportDir(), host.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt");
    }
}
