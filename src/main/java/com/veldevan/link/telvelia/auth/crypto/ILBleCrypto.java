/*
 * Runs the app side of a Curve25519 key agreement with a BLE device, then encrypts and decrypts
 * messages with the agreed key. appCreateECDHPair must be called first, because it fills aesKey.
 * bleEncryptText and bleDecryptText pass that key to the AES-128-CBC helpers in PrototypeHelper,
 * so calling them earlier hands over a null key. The returned AppCryptoBean carries the app public
 * key and the encrypted secret for the caller to pass on.
 */
package com.veldevan.link.telvelia.auth.crypto;

import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.utils.HexUtil;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.crypto.SecretHelper;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.whispersystems.curve25519.Curve25519KeyPair;

public class ILBleCrypto implements IMsgCrypto {

    public static final int MAX_LEN = 15;
    public byte[] aesKey;
    public byte[] publicKey;
    public byte[] encryptedSecret;

    public AppCryptoBean appCreateECDHPair(String devicePublicKey) throws NoSuchAlgorithmException {
        Curve25519KeyPair curve25519KeyPair = SecretHelper.getCurve25519KeyPairDefault();
        byte[] privateKey = curve25519KeyPair.getPrivateKey();

        publicKey = curve25519KeyPair.getPublicKey();
        String hexPublicKey = HexUtil.encodeHexStr(publicKey);
        // The device key arrives as hex and is decoded to bytes before it is combined with the app
        // private key into the shared key.
        aesKey = SecretHelper.getCurve25519Key(HexUtil.decodeHex(devicePublicKey.toCharArray()), privateKey);

        SecureRandom secRandom = SecureRandom.getInstance("SHA1PRNG");
        // Two random bytes go after the public key's hex. With a 32-byte key, sapp is 64 + 4 = 68
        // hex characters, which is 34 bytes.
        byte[] randoms = new byte[2];
        secRandom.nextBytes(randoms);

        String sapp = hexPublicKey
                + HexUtil.encodeHexStr(randoms);
        // The helper keeps only the first 16 bytes of the shared key. The 34 bytes pad to 48,
        // three AES blocks.
        encryptedSecret = PrototypeHelper.AES128EncryptCBC(aesKey, HexUtil.decodeHex(sapp.toCharArray()));
        System.out.println("Na(随机数) = " + HexUtil.encodeHexStr(randoms) + "\n mPa( Public Key) =" + hexPublicKey + " , sapp= " + HexUtil.encodeHexStr(encryptedSecret));

        return new AppCryptoBean(encryptedSecret, publicKey);
    }

    @Override
    public int maxLen() {
        return MAX_LEN;
    }

    @Override
    public byte[] bleEncryptText(byte[] context) {
        // Uses the same truncated key and the helper's fixed IV, so the device must derive the
        // same values to read it.
        return PrototypeHelper.AES128EncryptCBC(aesKey, context);
    }

    @Override
    public byte[] bleDecryptText(byte[] context) {
        return PrototypeHelper.AES128DecryptCBC(aesKey, context);
    }

    public static class AppCryptoBean {
        public final byte[] appSecretText;
        public final byte[] appPublicKey;

        public AppCryptoBean(byte[] appSecretText, byte[] appPublicKey) {
            this.appSecretText = appSecretText;
            this.appPublicKey = appPublicKey;
        }

        public byte[] getAppPublicKey() {
            return appPublicKey;
        }

        public byte[] getAppSecretText() {
            return appSecretText;
        }
    }
}
