/*
 * Static helpers that save a bitmap as JPEG, read a file as UTF-8 text, write text to a file, and
 * delete a file. Both writers go through openForWriting, which creates the missing parent
 * directory and truncates the file. Every stream is released in a finally block through close.
 * Callers get false or "" on failure and can't tell one cause from another.
 */
package com.valnorix.higirl.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file reading and writing. Failures are logged and reported through the return value; none
 * of the methods throws.
 */
public class FileUtils {

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to path, creating its directory.
     * Returns false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        // A null bitmap or path is refused here, before any file or directory is created.
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = openForWriting(new File(path));
            // The result of compress is returned as it is, so an encoding failure gives false even
            // though the stream opened.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // This runs after the return value has been computed, so the file is closed on success
            // and on failure alike.
            close(out);
        }
    }

    /** The whole file as UTF-8 text, or "" when it cannot be read. */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The bytes are collected first and only decoded once the file is read, so a
            // multi-byte UTF-8 character split across two 4096-byte reads still decodes whole.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /** Deletes the file at path; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A missing file counts as success. A path that names a non-empty directory makes delete
        // fail, so it gives false.
        return !file.exists() || file.delete();
    }

    /** Writes the text as UTF-8 to file, replacing what it held, creating its directory. */
    public static boolean saveToFile(File file, String content) {
        OutputStream out = null;
        try {
            out = openForWriting(file);
            // Null content writes an empty file and still gives true.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** A new stream over the file, replacing what it held; its directory is created first. */
    private static OutputStream openForWriting(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is not checked. If the directory can't be made, the
            // FileOutputStream below throws, and the caller turns that into false.
            dir.mkdirs();
        }
        // FileOutputStream without the append flag truncates an existing file, which is why both
        // writers replace the old content.
        return new FileOutputStream(file);
    }

    /**
     * Takes any Closeable so input and output streams share it. A null stream, left by an open
     * that failed, is skipped.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
