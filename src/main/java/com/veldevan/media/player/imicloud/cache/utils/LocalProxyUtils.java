/*
 * Collects static helpers shared by the cache code: a hex MD5 digest, url encoding, a float
 * comparison, quiet closing, streaming AES decryption into a cache file, and saving or loading a
 * serialized VideoCacheInfo as video.info inside a cache folder.
 */
package com.veldevan.media.player.imicloud.cache.utils;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.veldevan.imicloud.cache.model.VideoCacheInfo;

/**
 * Helpers of the cloud video cache: cache keys, the AES decryption of downloaded segments and
 * pictures, and the saved cache state.
 */
public class LocalProxyUtils {

    private static final String TAG = "LocalProxyUtils";
    public static final String INFO_FILE = "video.info";
    /** Cloud files are AES/CBC/PKCS5 with the file's key used as key and IV. */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    public static String computeMD5(String text) {
        if (text == null) return "";
        try {
            // Each of the 16 digest bytes becomes two lowercase hex digits, 32 characters in all;
            // masking with 0xFF makes a byte of -1 print as ff.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            // Reached only if MD5 is unavailable; it returns the shorter hex of String.hashCode,
            // which is a different form.
            return Integer.toHexString(text.hashCode());
        }
    }

    public static String encodeUri(String uri) {
        // Uri.encode also escapes '/', ':' and '?', so a whole url can sit in one path piece.
        return Uri.encode(uri);
    }

    public static boolean isFloatEqual(float a, float b) {
        // With a tolerance of 0.01, 0.995 and 1.0 count as equal, but 0.98 and 1.0 do not.
        return Math.abs(a - b) < 0.01f;
    }

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Decrypts the stream with key into file; an empty key saves it as it is.
     */
    public static void saveFileAES(InputStream in, String key, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Only out is closed here; the caller owns in and must close it.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            Cipher cipher = null;
            if (key != null && !key.isEmpty()) {
                byte[] k = key.getBytes(StandardCharsets.UTF_8);
                cipher = Cipher.getInstance(ALGORITHM);
                // The same bytes serve as key and IV, and the IV must be 16 bytes, so only a key
                // whose UTF-8 form is 16 bytes passes init; other keys end as the wrapped
                // IOException.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Without a cipher the buffer is copied, because the next read reuses it; update
                // returns null while too little input has built up for a block.
                byte[] plain = cipher == null ? java.util.Arrays.copyOf(buffer, n) : cipher.update(buffer, 0, n);
                if (plain != null) out.write(plain);
            }
            // doFinal checks the padding, so a segment under another key fails here
            if (cipher != null) out.write(cipher.doFinal());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("decrypt " + file.getName() + ": " + e, e);
        } finally {
            close(out);
        }
    }

    public static void writeProxyCacheInfo(VideoCacheInfo info, File dir) {
        if (!dir.exists()) dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, INFO_FILE)))) {
            // Replaces any earlier video.info; a failure is only logged.
            out.writeObject(info);
        } catch (IOException e) {
            Log.w(TAG, "writeProxyCacheInfo failed: " + e);
        }
    }

    public static VideoCacheInfo readProxyCacheInfo(File dir) {
        File file = new File(dir, INFO_FILE);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns null both when the file is missing and when it cannot be read or cast, so
            // callers cannot tell these cases apart.
            return (VideoCacheInfo) in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "readProxyCacheInfo failed: " + e);
            return null;
        }
    }
}
