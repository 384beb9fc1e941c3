package com.veldevan.link.telvelia.auth.crypto;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

/**
 * 公私钥，secret key派生方法透传接口类
 */
public class SecretHelper {


    /**
     * 随机生成密钥对
     */
    public static Curve25519KeyPair getCurve25519KeyPairDefault() {
        return Curve25519.getInstance(Curve25519.BEST).generateKeyPair();
    }

    /**
     * 按指定实现类型随机生成密钥对
     */
    public static Curve25519KeyPair getCurve25519KeyPairWithType(String type) {
        return Curve25519.getInstance(type).generateKeyPair();
    }

    /**
     * Key Agreement
     */
    public static byte[] getCurve25519Key(byte[] publicKey, byte[] privateKey) {
        return Curve25519.getInstance(Curve25519.BEST).calculateAgreement(publicKey, privateKey);
    }

    /**
     * sign
     */
    public byte[] createCurve25519Sign(byte[] privateKey, byte[] message) {
        return Curve25519.getInstance(Curve25519.BEST).calculateSignature(privateKey, message);
    }

    /**
     * verify_signature
     */
    public static boolean verifyCurve25519Signature(byte[] publicKey, byte[] message, byte[] sign) {
        return Curve25519.getInstance(Curve25519.BEST).verifySignature(publicKey, message, sign);
    }

}
