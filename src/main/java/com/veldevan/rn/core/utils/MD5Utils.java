/*
 * Streams a file through an MD5 digest in 8 KB chunks and renders the 16-byte result as hex. Any
 * read or algorithm failure yields an empty string instead of an exception, so a comparison
 * against a 32-digit digest fails.
 */
package com.veldevan.rn.core.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a downloaded plug-in bundle, to check it against the digest the server announced.
 */
public class MD5Utils {

    /**
     * The file's MD5 as 32 lower-case hex digits, or "" when it can't be read.
     */
    public static String md5sum(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns a signed byte into 0..255 so %02x prints two digits,
                // e.g. byte -1 becomes "ff" and byte 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
