/*
 * Every public method funnels into crypt, which picks ECB when no nonce is given and CBC
 * otherwise, and into key, which derives the AES key. Each method catches its own failures: audio
 * returns null, video returns false, and talk audio and files return the input untouched.
 */
package com.fentaria.p2p.decrypt;

import android.util.Log;

import com.tutk.IOTC.AVFrame;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Media encryption of devices that share a key with the app (PwdKey.mShareKey): AES-128 over
 * whole 16-byte blocks, the bytes after the last whole block left as they are (so pieces under 16
 * bytes pass unchanged). Streams (audio, video payloads) use ECB; RDT files use CBC with the
 * reply's 8-byte nonce, zero-padded to 16 bytes, as IV. The AES key is the share key itself when
 * it is 16 bytes long, otherwise the first 16 bytes of its SHA-256.
 */
public final class DecryptUtil {
    private static final String TAG = "DecryptUtil";

    private DecryptUtil() {
    }

    /** Lower-case hex of the bytes; "" for null. */
    public static String byteToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Each byte becomes two hex digits, high nibble first: 0x3A gives "3a", and the mask keeps
        // a byte of -1 from sign-extending, so it gives "ff".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static SecretKeySpec key(byte[] shareKey) throws GeneralSecurityException {
        byte[] k = shareKey;
        if (k == null) {
            throw new GeneralSecurityException("no share key");
        }
        // A key of any length other than 16, such as 32 bytes, is hashed with SHA-256 and cut to
        // its first 16 bytes.
        if (k.length != 16) {
            k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(k), 16);
        }
        return new SecretKeySpec(k, "AES");
    }

    private static byte[] crypt(int mode, byte[] data, byte[] shareKey, byte[] nonce) throws GeneralSecurityException {
        // Works on a copy, so the caller's array is never changed, and the bytes past the last
        // whole block stay as they were in that copy.
        byte[] out = data.clone();
        // Integer division rounds down to whole blocks: 37 bytes gives whole = 32, so bytes 32 to
        // 36 stay plain.
        int whole = data.length / 16 * 16;
        // Under 16 bytes no Cipher is made, so even a null share key returns the copy without an
        // error.
        if (whole == 0) {
            return out;
        }
        Cipher cipher;
        if (nonce == null) {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, key(shareKey));
        } else {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The nonce is copied into a 16-byte IV and zero-filled after its own length; a nonce
            // longer than 16 bytes is cut short.
            cipher.init(mode, key(shareKey), new IvParameterSpec(Arrays.copyOf(nonce, 16)));
        }
        byte[] done = cipher.doFinal(data, 0, whole);
        System.arraycopy(done, 0, out, 0, whole);
        return out;
    }

    /** Decrypted audio payload; null if it cannot be decrypted. */
    public static byte[] decryptAudio(byte[] data, byte[] shareKey) {
        if (data == null) {
            return null;
        }
        try {
            return crypt(Cipher.DECRYPT_MODE, data, shareKey, null);
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "decryptAudio " + e);
            return null;
        }
    }

    /** Encrypted talk audio; the input unchanged if it cannot be encrypted. */
    public static byte[] encryptAudio(byte[] data, byte[] shareKey) {
        if (data == null) {
            return new byte[0];
        }
        try {
            return crypt(Cipher.ENCRYPT_MODE, data, shareKey, null);
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "encryptAudio " + e);
            return data;
        }
    }

    /** Decrypts the frame's payload in place; false if it cannot be decrypted. */
    public static boolean decryptVideo(AVFrame frame, byte[] shareKey, boolean bigOrder) {
        if (frame == null || frame.frmData == null) {
            return false;
        }
        try {
            // crypt returns a copy of the same length, which is written back over frmData so that
            // the frame object itself carries the plain bytes.
            byte[] plain = crypt(Cipher.DECRYPT_MODE, frame.frmData, shareKey, null);
            System.arraycopy(plain, 0, frame.frmData, 0, plain.length);
            return true;
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "decryptVideo " + e);
            return false;
        }
    }

    /** Decrypts one block (up to 160 bytes) of a streamed file; the input if it cannot. */
    public static byte[] decryptBigFile(byte[] block, byte[] nonce, byte[] shareKey) {
        if (block == null) {
            return new byte[0];
        }
        try {
            // A missing nonce becomes an 8-byte zero array, which crypt pads to the 16-byte IV, so
            // this method always takes the CBC path.
            return crypt(Cipher.DECRYPT_MODE, block, shareKey, nonce == null ? new byte[8] : nonce);
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "decryptBigFile " + e);
            return block;
        }
    }

    /** Decrypts a whole small file (e.g. the record list); the input if it cannot. */
    public static byte[] decryptSmallFile(byte[] data, byte[] nonce, byte[] shareKey) {
        // Runs exactly the same CBC path as decryptBigFile, over the whole array.
        return decryptBigFile(data, nonce, shareKey);
    }
}
