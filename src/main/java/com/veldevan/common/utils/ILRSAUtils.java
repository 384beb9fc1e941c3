/*
 * Encrypts text for the server with RSA and PKCS#1 v1.5 padding. Input longer than one block is
 * split, and the cipher blocks are joined before Base64 encoding.
 */
package com.veldevan.common.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of login secrets with the public key the server hands out as the login tick.
 */
public class ILRSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts the text with the public key (Base64 of its X.509 encoding) and returns the
     * cipher text as Base64. Text longer than one RSA block is encrypted block by block.
     * Returns null when the key is not a usable RSA public key.
     */
    public static String str2RSA(String publicKeyBase64, String text) {
        try {
            byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key leaves 256 - 11
            // = 245 bytes of plain text per block.
            int blockSize = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - 11;
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 300-byte text becomes blocks of 245 and 55 bytes, each encrypted to 256 bytes,
            // giving 512 bytes before Base64. Empty text skips the loop and gives an empty string.
            for (int offset = 0; offset < data.length; offset += blockSize) {
                int length = Math.min(blockSize, data.length - offset);
                out.write(cipher.doFinal(data, offset, length));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Null text also lands here, through the exception thrown by getBytes.
            return null;
        }
    }
}
