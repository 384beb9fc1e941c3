/*
 * Static helpers for AES encryption and decryption, SHA and HMAC digests, timestamps and lock
 * handling. The string-keyed AES methods mostly hash the key string with SHA-256 into a 256-bit
 * AES key and Base64-encode or -decode their data. The byte-keyed AES128 methods take a raw key,
 * cut it to 16 bytes, and rethrow checked crypto errors unchecked through sneakyThrow. Only
 * matching pairs round-trip: encryptStringToString with decryptStringToString, AESEncrypt with
 * AESDecrypt, AESEncryptECB with AESDecryptECB, and AES128EncryptCBC with AES128DecryptCBC.
 */
package com.veldevan.link.telvelia.auth.crypto;

import android.util.Base64;
import android.util.Log;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PrototypeHelper {

    /**
     * Expects Base64 of a 16-byte IV followed by ciphertext, which is the layout
     * encryptStringToString produces.
     */
    public static String decryptStringToString(String key, String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyByte = key.getBytes(StandardCharsets.UTF_8);

        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(keyByte);
        // SHA-256 always yields 32 bytes, so the AES key is 256 bits whatever the length of the
        // key string.
        byte[] binaryKey = (messageDigest.digest());

        SecretKey secKey = new SecretKeySpec(binaryKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Flag 0 is Base64.DEFAULT, whose decoder skips line breaks in the input.
        byte[] value_encrypt = Base64.decode(value, 0);
        byte[] iv = new byte[16];
        // Input shorter than 16 bytes makes this size negative and throws
        // NegativeArraySizeException before any decryption.
        byte[] value_bytes = new byte[value_encrypt.length - 16];
        System.arraycopy(value_encrypt, 0, iv, 0, 16);
        System.arraycopy(value_encrypt, 16, value_bytes, 0, value_bytes.length);

        cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(iv));
        byte[] dencodeValue = cipher.doFinal(value_bytes);
        return new String(dencodeValue, StandardCharsets.UTF_8);
    }

    public static String encryptStringToString(String key, String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyByte = key.getBytes(StandardCharsets.UTF_8);
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(keyByte);
        byte[] binaryKey = (messageDigest.digest());
        SecretKey secKey = new SecretKeySpec(binaryKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is given, so the provider generates one for CBC, which is read back below.
        cipher.init(Cipher.ENCRYPT_MODE, secKey);
        byte[] enc_data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));//加密数据

        byte[] iv = cipher.getIV();//iv必须要发送给对方
        // The output is the IV followed by the ciphertext. A 5-byte UTF-8 value pads to 16 bytes,
        // so this buffer holds 16 + 16 = 32 bytes.
        byte[] final_enc_data = new byte[iv.length + enc_data.length];
        System.arraycopy(iv, 0, final_enc_data,
                0, iv.length);//设置iv低位
        System.arraycopy(enc_data, 0, final_enc_data,
                iv.length, enc_data.length);//设置数据
        // DEFAULT encoding may add line breaks, which decryptStringToString's decode accepts.
        return Base64.encodeToString(final_enc_data, 0);
    }

    /**
     * AES 加密
     *
     * @param key   key
     * @param value value
     * @return String
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */

    public static String AESEncrypt(String key, String value) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The IV is the key string's UTF-8 bytes, so the key must be exactly 16 bytes in UTF-8, or
        // init throws InvalidAlgorithmParameterException.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(key.getBytes("utf-8"));

        byte[] binaryKey = sha.digest();
        SecretKey secKey = new SecretKeySpec(binaryKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secKey,
                new IvParameterSpec(key.getBytes("utf-8")));
        byte[] result = cipher.doFinal(value.getBytes("utf-8"));
        return Base64.encodeToString(result, 0);
    }

    /**
     * Same steps as the String overload but encrypts raw bytes; the 16-byte key requirement still
     * holds.
     */
    public static String AESEncrypt(String key, byte[] valueBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(key.getBytes("utf-8"));

        byte[] binaryKey = sha.digest();
        SecretKey secKey = new SecretKeySpec(binaryKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secKey,
                new IvParameterSpec(key.getBytes("utf-8")));
        byte[] result = cipher.doFinal(valueBytes);
        return Base64.encodeToString(result, 0);
    }


    /**
     * Uses the UTF-8 key bytes directly rather than a digest, so they must be a valid AES key
     * length (16, 24 or 32 bytes). ECB takes no IV.
     */
    public static String AESEncryptECB(String key, String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyByte = key.getBytes(StandardCharsets.UTF_8);

        SecretKey secKey = new SecretKeySpec(keyByte, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secKey);
        byte[] result = cipher.doFinal(value.getBytes("utf-8"));
        return Base64.encodeToString(result, 0);
    }

    /**
     * Reverses AESEncrypt by Base64-decoding, then using SHA-256 of signKey as the key and
     * signKey's bytes as the IV. A wrong key usually surfaces as BadPaddingException.
     */
    public static String AESDecrypt(String signKey, String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] cipher_byte = Base64.decode(value, 0);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(signKey.getBytes(StandardCharsets.UTF_8));
        byte[] binaryKey = sha.digest();
        SecretKey secKey = new SecretKeySpec(binaryKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(
                signKey.getBytes(StandardCharsets.UTF_8)));
        byte[] plainData = cipher.doFinal(cipher_byte);
        return new String(plainData, StandardCharsets.UTF_8);
    }

    /**
     * Byte-input form of the String overload, for ciphertext that is not Base64-encoded; signKey
     * must again be 16 UTF-8 bytes.
     */
    public static String AESDecrypt(String signKey, byte[] valueBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(signKey.getBytes("utf-8"));
        byte[] binaryKey = sha.digest();
        SecretKey secKey = new SecretKeySpec(binaryKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(
                signKey.getBytes("utf-8")));
        byte[] plainData = cipher.doFinal(valueBytes);
        return new String(plainData, "utf-8");
    }

    /**
     * Reverses AESEncryptECB with the raw key bytes, so the same key-length rule applies.
     */
    public static String AESDecryptECB(String signKey, String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] cipher_byte = Base64.decode(value, 0);
        byte[] keyByte = signKey.getBytes(StandardCharsets.UTF_8);

        SecretKey secKey = new SecretKeySpec(keyByte, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secKey);
        byte[] plainData = cipher.doFinal(cipher_byte);
        return new String(plainData, StandardCharsets.UTF_8);
    }

    /**
     * Seconds since the epoch cast to int; the cast wraps negative once the count exceeds
     * Integer.MAX_VALUE (2147483647).
     */
    public static int getNowInSecoud() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Returns a 20-byte MAC. Calling update then doFinal gives the same result as
     * doFinal(message).
     */
    public static byte[] hmacsha1(byte[] key, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA1");
        mac.init(secret);
        mac.update(message);
        return (mac.doFinal());
    }

    /**
     * Returns a 32-byte MAC. HMAC accepts keys of any length and hashes keys longer than its
     * 64-byte block.
     */
    public static byte[] hmacsha256(byte[] key, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA256");
        mac.init(secret);
        return mac.doFinal(message);
    }
    /**
     * new byte[16] is all zeros, the same IV that AES128DecryptCBC builds; the pair relies on this
     * to round-trip.
     */
    public static byte[] AES128EncryptCBC(byte[] keyy, byte[] databytes) {
        byte[] iv = new byte[16];
        return AES128EncryptCBC(keyy, databytes, iv);
    }

    public static byte[] AES128EncryptCBC(byte[] keyy, byte[] databytes, byte[] iv) {
        try {
            // Keys longer than 16 bytes are cut to their first 16, so a 32-byte shared secret
            // becomes an AES-128 key. Shorter keys pass through unchanged and must already be a
            // valid AES length, or init fails.
            if (keyy.length > 16) {
                keyy = Arrays.copyOfRange(keyy, 0, 16);
            }
            SecretKey key = new SecretKeySpec(keyy, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // PKCS5 rounds the length up to the next 16-byte multiple and adds a whole block when
            // already aligned: 16 bytes in, 32 out.
            return cipher.doFinal(databytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            // sneakyThrow throws the checked exception itself, so callers see its original type
            // without a throws clause. This throw is never reached but lets the method end without
            // a return.
            throw sneakyThrow(e);
        }
    }

    public static byte[] AES128DecryptCBC(byte[] keyy, byte[] databytes) {
        try {
            if (keyy.length > 16) {
                keyy = Arrays.copyOfRange(keyy, 0, 16);
            }
            SecretKey key = new SecretKeySpec(keyy, "AES");
            byte[] iv = new byte[16];
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // Input must be a non-empty multiple of 16 bytes with valid padding, or doFinal fails
            // and the error is rethrown unchecked.
            return cipher.doFinal(databytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            throw sneakyThrow(e);
        }
    }


    public static byte[] sha256(byte[] value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Returns 32 bytes. The result is null only when SHA-256 is unavailable, so callers
            // must check for it.
            return digest.digest(value);
        } catch (NoSuchAlgorithmException e) {
            Log.d("TAG", "sha256: " + e.toString());
        }
        return null;
    }

    public static byte[] sha1(byte[] value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Returns 20 bytes, or null on the same failure path as sha256.
            return digest.digest(value);
        } catch (NoSuchAlgorithmException e) {
            Log.d("TAG", "sha1: " + e.toString());
        }
        return null;
    }

    /**
     * One Random instance shared by all callers, seeded once from nanoTime when the class loads.
     */
    public static final Random random = new Random(System.nanoTime());

    /**
     * Takes the read lock immediately and returns a Closeable whose close releases it, for use in
     * try-with-resources. close must run exactly once for each call.
     */
    public static Closeable lock(ReentrantReadWriteLock.ReadLock l) {
        l.lock();
        return l::unlock;
    }

    /**
     * Write-lock counterpart of the read-lock overload, with the same once-per-call close rule.
     */
    public static Closeable lock(ReentrantReadWriteLock.WriteLock l) {
        l.lock();
        return l::unlock;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the inferred T is erased at runtime, so a checked exception leaves as if it
        // were unchecked.
        throw (T) thrown;
    }
}
