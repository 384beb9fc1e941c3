/*
 * Streams a file through AES in CBC mode with PKCS5 padding, 4096 bytes at a time, either
 * decrypting or encrypting it into another file. Both static methods build the key and the IV from
 * the bytes of the same string, so decrypt must be given the string that encrypt used. Checked I/O
 * and cipher exceptions are rethrown unchecked through @SneakyThrows, so callers get no throws
 * clause.
 */
package com.veldevan.media.player.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class DecryptUtils {

    /**
     * 加密方式
     */
    public static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 随机数算法
     */
    private static final String SHA1PRNG = "SHA1PRNG";
    /**
     * 缓存大小
     */
    private static final int CACHE_SIZE = 4096;

    /**
     * 字符集
     */
    public static final String CHARSET_ISO = "ISO8859-1";
    private Key key;

    /**
     * Returns without writing anything when the source is missing or is not a regular file.
     * Otherwise it creates the target's parent folders and the empty target file before decrypting
     * into it.
     */
    @SneakyThrows
    public static void decrypt(String sourcePath, String savePath, String k) {
        Log.i("TAG", "decrypt");
        File sfile = new File(sourcePath);
        File tfile = new File(savePath);
        if (!(sfile.exists() && sfile.isFile())) {
            return;
        }
        if (!tfile.getParentFile().exists()) {
            tfile.getParentFile().mkdirs();
        }
        tfile.createNewFile();
        FileInputStream fin = new FileInputStream(sfile);
        FileOutputStream fos = new FileOutputStream(tfile);
        // getBytes uses the platform default charset. The resulting bytes also become the CBC IV,
        // which must be one 16-byte AES block, so k must encode to exactly 16 bytes.
        SecretKeySpec sc = new SecretKeySpec(k.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(k.getBytes());
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, sc, iv);

        CipherOutputStream cipherOutputStream = new CipherOutputStream(fos, cipher);
        byte[] cache = new byte[CACHE_SIZE];
        int nRead = 0;
        // Each chunk goes to the cipher as it is read, but the last block and its padding are
        // handled only when the stream is closed.
        while ((nRead = fin.read(cache)) != -1) {
            cipherOutputStream.write(cache, 0, nRead);
            cipherOutputStream.flush();
        }
        // Closing finishes the cipher and writes the final block, which completes the output file.
        // CipherOutputStream also closes fos, so the next close repeats it.
        cipherOutputStream.close();
        fos.close();
        fin.close();
    }

    /**
     * Uses the same key and IV rule as decrypt. Unlike decrypt, it neither checks the source nor
     * creates folders, so a missing source or target folder throws.
     */
    @SneakyThrows
    public static void encrypt(String sourcePath, String savePath, String k) {
        FileInputStream fin = new FileInputStream(sourcePath);
        FileOutputStream fout = new FileOutputStream(savePath);

        SecretKeySpec sc = new SecretKeySpec(k.getBytes(), "AES");

        Cipher cipher = Cipher.getInstance(ALGORITHM);

        IvParameterSpec iv = new IvParameterSpec(k.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, sc, iv);

        CipherOutputStream cipherOutputStream = new CipherOutputStream(fout, cipher);
        byte[] cache = new byte[CACHE_SIZE];
        int nRead = 0;
        while ((nRead = fin.read(cache)) != -1) {
            cipherOutputStream.write(cache, 0, nRead);
            cipherOutputStream.flush();
        }
        // Closing pads the last partial block. A 4100-byte source becomes 4112 bytes, and a source
        // whose length is an exact multiple of 16 gains a full 16-byte block.
        cipherOutputStream.close();
        fout.close();
        fin.close();
    }

    @SneakyThrows
    public String generateKey() {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(new SecureRandom());
        key = keyGen.generateKey();
        return "";
    }
}
