// Replacement of Glide 3's DiskLruCacheWrapper (scrambled as com.bumptech.glide.d.b.b.e) doing real work: the disk cache of downloaded image data.
package com.bumptech.glide.d.b.b;

import com.bumptech.glide.d.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files in one directory, one per key, named after the SHA-256 of the key. When the files pass
 * the size limit, the least recently used go first.
 */
public class e {

    /** The disk cache once opened (by the engine's a()); null before. */
    public static volatile e a_4;

    private final File directory;
    private final long maxSize;

    public e(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        directory.mkdirs();
    }

    /** The file kept for the key, or null when there is none. */
    public synchronized File a(Key key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // Recency is kept in the file's modification time here; Glide's DiskLruCache keeps it in a
        // journal file.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /** Keeps data under the key, replacing what was there. */
    public synchronized void a(Key key, byte[] data) throws IOException {
        // Takes the bytes and throws on failure; Glide 3's put takes a writer and only logs write
        // errors.
        directory.mkdirs();
        File file = fileFor(key);
        File tmp = new File(directory, file.getName() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot write " + file);
            }
        }
        trimToSize();
    }

    /** Deletes every kept file. */
    public synchronized void a() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public File getDirectory() {
        return directory;
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    private File fileFor(Key key) {
        // File names differ from Glide's, which hashes what the key writes through
        // updateDiskCacheKey rather than a key text.
        return new File(directory, sha256(key.keyString()) + ".0");
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
