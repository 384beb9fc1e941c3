/*
 * Reads a named image file from the app's assets and passes its bytes, together with the package
 * name, to an IMISecurity instance, which is initialised this way before it reports an app id or
 * signs data. getAPPId does that once and caches the returned app id in a static field, so later
 * calls skip the asset read. security repeats the initialisation on every call, then signs the
 * UTF-8 bytes of the given string and returns the signature with the app id. A negative result
 * from initialisation or signing becomes a RuntimeException carrying the code, and Lombok's
 * SneakyThrows lets IOException from opening the asset escape unchecked.
 */
package com.veldevan.security;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

public class IMISecurityHelper {

    private static String mAPPId;

    /**
     * 从security jpg获取appId
     * @param context 上下文
     * @param pictureName security jpg文件名
     * @return appId
     */
    @SneakyThrows
    public static String getAPPId(Context context,String pictureName) {
        // The cache is checked before the context, so once an id is stored a null context no
        // longer throws; an empty id is not treated as cached and causes another read.
        if(!TextUtils.isEmpty(mAPPId)){
            return mAPPId;
        }

        if (context == null) {
            throw new NullPointerException("security()# context null");
        }
        IMISecurity security = new IMISecurity();
        InputStream is;
        String packageName = context.getApplicationContext().getPackageName();
        is = context.getAssets().open(pictureName);
        // The buffer is sized from available(), and readByte, the count actually read, is what
        // initialisation gets as the data length.
        byte[] buffer = new byte[is.available()];
        int readByte = is.read(buffer);
        byte[] picData = new byte[128];
        int initRet = security.initWithSecurityJpg(packageName, buffer, readByte, picData);
        LogUtil.log("initWithSecurityJpg  ret : " + initRet);
        if (initRet < 0) {
            throw new RuntimeException("Illegal SDK code : " + initRet);
        } else {
            mAPPId = security.getAppIdFromSecurityJpg();
            return mAPPId;
        }
    }


    /**
     * 基于security.jpg混淆sign
     * @param context 上下文
     * @param pictureName security jpg文件名
     * @param data 需要签名的数据
     * @return 签名与appId
     */
    @SneakyThrows
    public static Security security(Context context,String pictureName,String data) {
        // Nothing is cached here: each call reopens the asset and initialises a fresh IMISecurity
        // before signing.
        if (context == null) {
            throw new NullPointerException("security()# context null");
        }
        IMISecurity security = new IMISecurity();
        InputStream is;
        String packageName = context.getApplicationContext().getPackageName();
        is = context.getAssets().open(pictureName);
        byte[] buffer;
        int readByte;
        // Closing in finally releases the asset stream even when allocation or reading throws.
        try {
            buffer = new byte[is.available()];
            readByte = is.read(buffer);
        } finally {
            is.close();
        }
        byte[] picData = new byte[128];
        int initRet = security.initWithSecurityJpg(packageName, buffer, readByte, picData);
        LogUtil.log("initWithSecurityJpg  ret : " + initRet);
        if (initRet < 0) {
            throw new RuntimeException("Illegal SDK code : " + initRet);
        } else {
            String appIdFromSecurityJpg = security.getAppIdFromSecurityJpg();
            LogUtil.log(" appIdFromSecurityJpg : " + appIdFromSecurityJpg);
            String existSign = null;
            // The code treats a non-negative signing result as the signature length within this
            // 64-byte buffer, so a result of 40 gives a string built from outBytes[0..40).
            byte[] outBytes = new byte[64];
            LogUtil.log("toSign : " +data);
            byte[] signBytes = data.getBytes(StandardCharsets.UTF_8);
            int codeRet = security.signWithSecurityJpg(signBytes, signBytes.length, outBytes, 64);
            if (codeRet < 0) {
                throw new RuntimeException("Illegal params code :" + codeRet);
            } else {
                existSign = new String(outBytes, 0, codeRet);
                return new Security(existSign,appIdFromSecurityJpg);
            }
        }
    }
}
