/*
 * Static helpers for hashing, HMAC, several AES modes and read/write lock scoping. Each cipher
 * helper builds a new Cipher per call and shares no state with the others. A value can only be
 * decrypted by the matching helper. AESEncrypt pairs with the String overload of AESDecrypt, the
 * AES128 CBC pair shares a zero IV, the ECB pair keys AES with the raw UTF-8 bytes of the key
 * text, and encryptStringToString writes its random IV ahead of the ciphertext for
 * decryptStringToString to read back. Base64 output uses Android's DEFAULT flags, so it may
 * contain line breaks, which the DEFAULT decode accepts.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto;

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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PrototypeHelper {

    private static final Random RANDOM = new Random(System.nanoTime());

    /**
     * The long seconds value is narrowed to int, which keeps only its low 32 bits.
     */
    public static int getNowInSecoud() {
        return (int)(System.currentTimeMillis() / 1000);
    }

    public static byte[] hmacsha1(byte[] hmacsha1password, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(hmacsha1password, "HmacSHA1"));
        mac.update(message);
        return mac.doFinal();
    }

    public static byte[] hmacsha256(byte[] hmacsha256password, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret = new SecretKeySpec(hmacsha256password, "HmacSHA256");
        mac.init(secret);
        // doFinal(message) feeds the message and finishes in one step, giving the same 32-byte
        // result as update followed by doFinal().
        return mac.doFinal(message);

    }

    /**
     * Returns null, not an exception, when the provider lacks the algorithm, so callers must check
     * the result before using it.
     */
    public static byte[] sha256(byte[] message) {
        MessageDigest mac = null;
        try {
            mac = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.d("TAG", "sha256: " + e.toString());
            return null;
        }
        return mac.digest(message);
    }

    public static byte[] sha1(byte[] message) {
        MessageDigest mac = null;
        try {
            mac = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Log.d("TAG", "sha1: " + e.toString());
            return null;
        }
        return mac.digest(message);
    }

    /**
     * The AES key is the 32-byte SHA-256 of the password, so this is AES-256. The same password
     * bytes are also the IV, and CBC needs exactly 16 of them: a 16-character ASCII password
     * works, while any other UTF-8 length makes init throw InvalidAlgorithmParameterException.
     */
    public static String AESEncrypt(String AESPassword, byte[] message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest sha256_aes = MessageDigest.getInstance("SHA-256");
        sha256_aes.update(AESPassword.getBytes("utf-8"));
        byte[] sha256_aes_key = sha256_aes.digest();
        // sha256_aes_key= key
        SecretKeySpec secretKeySpec = new SecretKeySpec(sha256_aes_key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用加密模式初始化 密钥
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(AESPassword.getBytes("utf-8")));
        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] doFinal = cipher.doFinal(message);

        return Base64.encodeToString(doFinal, Base64.DEFAULT);
    }

    /**
     * Same key and IV derivation as the byte[] overload. The message string is encoded as UTF-8
     * first, so equal text gives equal Base64 output for the same password.
     */
    public static String AESEncrypt(String AESPassword, String message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest sha256_aes = MessageDigest.getInstance("SHA-256");
        sha256_aes.update(AESPassword.getBytes("utf-8"));
        byte[] sha256_aes_key = sha256_aes.digest();
        // sha256_aes_key= key
        SecretKeySpec secretKeySpec = new SecretKeySpec(sha256_aes_key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用加密模式初始化 密钥
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(AESPassword.getBytes("utf-8")));
        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] doFinal = cipher.doFinal(message.getBytes("utf-8"));

        return Base64.encodeToString(doFinal, Base64.DEFAULT);
    }


    /**
     * Takes raw ciphertext bytes rather than Base64, so the output of AESEncrypt must be
     * Base64-decoded before it is passed here. The result is read back as UTF-8 text.
     */
    public static String AESDecrypt(String AESPassword, byte[] de_message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest sha256_aes = MessageDigest.getInstance("SHA-256");
        sha256_aes.update(AESPassword.getBytes("utf-8"));
        byte[] sha256_aes_key = sha256_aes.digest();
        // sha256_aes_key= key
        SecretKeySpec secretKeySpec = new SecretKeySpec(sha256_aes_key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用解密模式初始化 密钥
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(AESPassword.getBytes("utf-8")));

        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] ming_miyao = cipher.doFinal(de_message); // 解密
        return new String(ming_miyao, "utf-8");
    }

    /**
     * Accepts the Base64 string that AESEncrypt returns and decodes it before deriving the same
     * SHA-256 key and password IV. Wrong password bytes usually surface as BadPaddingException.
     */
    public static String AESDecrypt(String AESPassword, String de_message) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decode = Base64.decode(de_message, Base64.DEFAULT);
        MessageDigest sha256_aes = MessageDigest.getInstance("SHA-256");
        sha256_aes.update(AESPassword.getBytes(StandardCharsets.UTF_8));
        byte[] sha256_aes_key = sha256_aes.digest();
        // sha256_aes_key= key
        SecretKeySpec secretKeySpec = new SecretKeySpec(sha256_aes_key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用解密模式初始化 密钥
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(AESPassword.getBytes(StandardCharsets.UTF_8)));

        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] ming_miyao = cipher.doFinal(decode); // 解密
        return new String(ming_miyao, StandardCharsets.UTF_8);
    }

    public static byte[] AES128EncryptCBC(byte[] privateKey, byte[] message) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Passes a new 16-byte array, all zeros, as the IV, which AES128DecryptCBC also uses, so
        // the two round-trip.
        return AES128EncryptCBC(privateKey, message, new byte[16]);
    }

    public static byte[] AES128EncryptCBC(byte[] privateKey, byte[] message, byte[]iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Keys longer than 16 bytes are cut to their first 16, so a 32-byte agreement key becomes
        // AES-128. Shorter keys are used as they are, and any length other than 16, 24 or 32 bytes
        // makes init throw InvalidKeyException.
        byte[] aesKey = privateKey.length > 16 ? Arrays.copyOfRange(privateKey, 0, 16) : privateKey;

        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用加密模式初始化 密钥
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] doFinal = cipher.doFinal(message); // 加密
        return doFinal;
    }

    /**
     * de_message must be a whole number of 16-byte blocks or doFinal throws
     * IllegalBlockSizeException. A wrong key or corrupted data usually throws BadPaddingException.
     */
    public static byte[] AES128DecryptCBC(byte[] privateKey, byte[] de_message) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // AES_Key采用“Private Key”的前128 位，
        byte[] aesKey = privateKey.length > 16 ? Arrays.copyOfRange(privateKey, 0, 16) : privateKey;
        // Packet 初始化向量固定为：00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00
        byte[]iv = new byte[16];
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用解密模式初始化 密钥
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] ming_miyao = cipher.doFinal(de_message); // 解密
        return ming_miyao;
    }


    /**
     * The key text's UTF-8 bytes are the AES key as they are, with no hashing, so the string must
     * encode to 16, 24 or 32 bytes. ECB uses no IV, so equal messages under one key always give
     * equal output.
     */
    public static String AESEncryptECB(String privateKey, String message) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] aesKey = privateKey.getBytes(StandardCharsets.UTF_8);

        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 使用加密模式初始化 密钥
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] doFinal = cipher.doFinal(message.getBytes("utf-8")); // 加密
        return Base64.encodeToString(doFinal, Base64.DEFAULT);
    }


    /**
     * Reverses AESEncryptECB: the Base64 text is decoded, then decrypted with the raw UTF-8 key
     * bytes, so the key must meet the same 16, 24 or 32 byte rule.
     */
    public static String AESDecryptECB(String privateKey, String message) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] aesKey = privateKey.getBytes(StandardCharsets.UTF_8);


        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 使用解密模式初始化 密钥
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        byte[] ming_miyao = cipher.doFinal(Base64.decode(message, Base64.DEFAULT)); // 解密
        return new String(ming_miyao, StandardCharsets.UTF_8);
    }

    /**
     * Hashes the key text with SHA-256, so any key string gives a 32-byte AES-256 key.
     */
    public static String encryptStringToString(String key, String plainText) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //init aes 256
        byte[] aesKey = key.getBytes(StandardCharsets.UTF_8);

        MessageDigest hashKey = MessageDigest.getInstance("SHA-256");
        hashKey.update(aesKey);
        byte[] hashKey2 = hashKey.digest();

        // sha256_aes_key= key
        SecretKeySpec secretKeySpec = new SecretKeySpec(hashKey2, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 使用ENCRYPT_MODE 向密码对象中装载KEY，
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        byte[] encryptedData = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)); // 加密

        // The IV is read back after encryption so the decrypting side can recover it from the
        // output.
        byte[] iv = cipher.getIV();

        // Output layout is IV followed by ciphertext. For example, 5 bytes of text pad to one
        // 16-byte block, giving a 32-byte buffer before Base64.
        byte[] buffer = new byte[iv.length + encryptedData.length];
        System.arraycopy(iv, 0, buffer, 0, iv.length);
        System.arraycopy(encryptedData, 0, buffer, iv.length, encryptedData.length);
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }


    /**
     * Expects the layout written by encryptStringToString. The key text is hashed the same way, so
     * the same string must be given on both sides.
     */
    public static String decryptStringToString(String key, String cipherText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //init aes 256
        byte[] aesKey = key.getBytes(StandardCharsets.UTF_8);

        MessageDigest hashKey = MessageDigest.getInstance("SHA-256");
        hashKey.update(aesKey);
        byte[] hashKey2 = hashKey.digest();

        // sha256_aes_key= key
        SecretKeySpec secretKeySpec = new SecretKeySpec(hashKey2, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        // Decoded input shorter than 16 bytes gives a negative length here, which throws
        // NegativeArraySizeException before any decryption.
        byte[] encrypt = new byte[data.length - iv.length];
        // The first 16 bytes are taken as the IV and the rest as the ciphertext, which undoes the
        // concatenation in encryptStringToString.
        System.arraycopy(data, 0, iv, 0, iv.length);
        System.arraycopy(data, iv.length, encrypt, 0, encrypt.length);
        // 使用DECRYPT_MODE 向密码对象中装载KEY，
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

        byte[] encryptedData = cipher.doFinal(encrypt); // 解密

        return new String(encryptedData, StandardCharsets.UTF_8);
    }

    /**
     * Locks at once and returns a Closeable whose close releases the lock. It is meant for
     * try-with-resources, so release happens even when the body throws. Closeable.close declares
     * IOException, so that try must catch or declare it.
     */
    public static Closeable lock(ReentrantReadWriteLock.ReadLock lock)  {
        lock.lock();
        return lock::unlock;
    }

    /**
     * Same pattern for the write lock. Because it is reentrant, close must run on the thread that
     * called this, once per call.
     */
    public static Closeable lock(ReentrantReadWriteLock.WriteLock lock)  {
        lock.lock();
        return lock::unlock;
    }
}
