/*
 * Wraps a native security component that is initialised from an image asset bundled with the app
 * and then used to sign strings, plus a standalone HMAC-SHA256 helper. signSecurity creates the
 * shared IMISecurity instance on first use and, while appId is still empty, initialises it from
 * the asset and caches the app id it reports; later calls reuse both static fields and only sign.
 * loadSecurity instead hands the whole lookup to IMISecurityHelper for a device id.
 */
package com.fentaria.netkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.veldevan.common.application.BaseApp;
import com.veldevan.security.IMISecurity;
import com.veldevan.security.IMISecurityHelper;
import com.veldevan.security.Security;
import com.fentaria.loglib.Ilog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class SecurityUtils {

    /**
     * Created on the first signSecurity call and reused afterwards.
     */
    public static IMISecurity securityInstance = null;
    /**
     * Empty means the instance has not yet been initialised from the asset; once set, signSecurity
     * skips initialisation.
     */
    public static String appId;

    /**
     * @param iotId 设备ID
     * @return Security
     */
    public static Security loadSecurity(String iotId) {
        Security security = null;
        try {
            security = IMISecurityHelper.security(BaseApp.getContext(), "imi_security.jpg", iotId);
        } catch (Exception e) {
            // 只处理未声明抛出的 IOException，其余异常继续抛出
            if (!(e instanceof IOException)) {
                throw e;
            }
            e.printStackTrace();
        }
        // An IOException leaves security null, so it surfaces as this IllegalArgumentException
        // rather than propagating, as does a null result from the helper.
        if (security == null) {
            throw new IllegalArgumentException("获取安全图片异常，请检查图片名称及存储位置.");
        }
        return security;
    }

    /**
     * Lets the checked IOException from opening or reading the asset propagate without a throws
     * clause.
     */
    @SneakyThrows
    public static Security signSecurity(Context context, String data) {
        String securityKey = "";
        if (context == null) {
            throw new NullPointerException("security()# context null");
        }

        if (securityInstance == null) {
            securityInstance = new IMISecurity();
        }

        if (TextUtils.isEmpty(appId)) {
            String packageName = context.getApplicationContext().getPackageName();
            InputStream inputStream = null;
            inputStream = context.getAssets().open("imi_security.jpg");

            // available() sizes the buffer and the count actually read is passed to the native
            // call, so a short read hands it only the bytes read.
            byte[] secrityJpg = new byte[inputStream.available()];
            int read = inputStream.read(secrityJpg);
            byte[] output = new byte[128];
            int ret = securityInstance.initWithSecurityJpg(packageName, secrityJpg, read, output);
            Ilog.d("SecurityUtils", " ret " + ret);
            // A negative result aborts before appId is assigned, so the next call retries
            // initialisation.
            if (ret < 0) {
                throw new RuntimeException("Illegal SDK code : " + ret);
            }
            appId = securityInstance.getAppIdFromSecurityJpg();
            Ilog.d("SecurityUtils", " appIdFromSecurityJpg " + appId);
        }

        // The native call fills up to 64 bytes and returns the signature length, which becomes a
        // String in the platform default charset.
        byte[] output = new byte[64];
        Ilog.d("SecurityUtils", " toSign:" + data);
        byte[] content = data.getBytes(StandardCharsets.UTF_8);
        int ret = securityInstance.signWithSecurityJpg(content, content.length, output, output.length);
        if (ret >= 0) {
            securityKey = new String(output, 0, ret);
        } else {
            throw new RuntimeException("Illegal params code :" + ret);
        }
        return new Security(securityKey, appId);
    }

    /**
     * @param secret 密钥
     * @param toSign 待签名数据
     * @return Base64 编码的签名，失败时为空串
     */
    public static String hmacSha256Base64(String secret, String toSign) {
        // 不能换行
        String secSign = "";
        try {
            Mac hasMac = Mac.getInstance("HmacSHA256");
            // Key and message are both UTF-8 encoded; the 32-byte digest Base64-encodes to 44
            // characters.
            hasMac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = hasMac.doFinal(toSign.getBytes(StandardCharsets.UTF_8));
            secSign = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secSign;
    }
}
