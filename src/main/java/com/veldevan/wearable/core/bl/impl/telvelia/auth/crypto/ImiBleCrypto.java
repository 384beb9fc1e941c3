/*
 * Runs the app side of a Curve25519 key exchange, then uses the shared secret as the AES-CBC key
 * for BLE message text. appCreateECDHPair must run first, because it sets mTK, which
 * bleEncryptText and bleDecryptText both read. If they are called before it, they pass a null key
 * and fail. Each call to appCreateECDHPair replaces mTK, publicKey and mSapp, so one instance
 * holds the keys of only one exchange at a time.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto;

import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.utils.HexUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.whispersystems.curve25519.Curve25519KeyPair;

public class ImiBleCrypto implements IMsgCrypto {

    private static final int MAC_SEND_LENGTH = 15;

    private byte[] mTK ;
    private byte[] publicKey ;
    private byte[] mSapp ;

    /**
     * key is the peer's public key as hex text. decodeHex turns it back into bytes so it can be
     * combined with the freshly generated private key.
     */
    public AppCryptoBean appCreateECDHPair(String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Curve25519KeyPair pair = SecretHelper.getCurve25519KeyPairDefault();
        byte[] privateKey = pair.getPrivateKey();
        publicKey = pair.getPublicKey();
        String mPa = HexUtil.encodeHexStr(publicKey);
        mTK = SecretHelper.getCurve25519Key(HexUtil.decodeHex(key.toCharArray()), privateKey);
        // 随机数
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        byte[] Na = new byte[2];
        sr.nextBytes(Na);
        // The hex strings are joined and decoded as one buffer: 32 public-key bytes plus 2 random
        // bytes give 34 bytes of plaintext, which PKCS5 padding grows to a 48-byte mSapp.
        String forSapps = mPa + HexUtil.encodeHexStr(Na);

        // mTK is the full agreement result, but AES128EncryptCBC keys AES with only its first 16
        // bytes and uses an all-zero IV, so the other side must do the same to decrypt.
        mSapp = PrototypeHelper.AES128EncryptCBC(
                mTK,
                HexUtil.decodeHex(forSapps.toCharArray()));

        System.out.println("Na(随机数) = "+HexUtil.encodeHexStr(Na)+"\n"
                + " mPa( Public Key) =" + mPa + " , sapp= " + HexUtil.encodeHexStr(mSapp));
        return new AppCryptoBean(mSapp, publicKey);
    }

    @Override
    public byte[] bleEncryptText(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return PrototypeHelper.AES128EncryptCBC(mTK, bytes);
    }

    @Override
    public byte[] bleDecryptText(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return PrototypeHelper.AES128DecryptCBC(mTK, bytes);
    }

    @Override
    public int maxLen() {
        // Reports the fixed MAC_SEND_LENGTH through IMsgCrypto and does not depend on the session
        // keys.
        return MAC_SEND_LENGTH;
    }

    public static class AppCryptoBean {
        private final byte[] appSecretText;
        private final byte[] appPublicKey;

        public AppCryptoBean(byte[] appSecretText, byte[] appPublicKey) {

            this.appSecretText = appSecretText;
            this.appPublicKey = appPublicKey;
        }

        public byte[] getAppSecretText() {
            return appSecretText;
        }

        public byte[] getAppPublicKey() {
            return appPublicKey;
        }
    }
   
}
