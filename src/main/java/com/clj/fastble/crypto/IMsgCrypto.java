/*
 * Defines the contract for encrypting and decrypting BLE message bytes, with failures reported as
 * GeneralSecurityException.
 */
package com.clj.fastble.crypto;

public interface IMsgCrypto {
    // 获取最大BLE传输的加密报文内容
    int maxLen();

    // 加密
    byte[] bleEncryptText(byte[] in) throws java.security.GeneralSecurityException;

    // 解密
    byte[] bleDecryptText(byte[] out) throws java.security.GeneralSecurityException;
}
