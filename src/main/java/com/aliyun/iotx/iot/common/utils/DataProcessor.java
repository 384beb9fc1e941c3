/*
 * Signs a string through the SecurityGuard secure signature component and can re-encode the hex
 * signature as Base64. getSignatureWithBase64 calls getSignature and passes its result to
 * hexStr2Base64Str. An empty string is the failure value at every step: the signing component is
 * missing, signing throws, or there is nothing to convert.
 */
package com.aliyun.iotx.iot.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * 数据处理工具类
 */
public class DataProcessor {

    /**
     * 获取签名
     *
     * @param context
     * @param authCode
     * @param appKey
     * @param toSign
     * @return
     */
    public static String getSignature(Context context, String authCode, String appKey, String toSign) {
        Log.d("DataProcessor", "getSignature    tosign=" + toSign);
        try {
            SecurityGuardManager smgr = SecurityGuardManager.getInstance(context);
            ISecureSignatureComponent mSign = smgr.getSecureSignatureComp();

            // With no signature component available, the empty string tells callers that signing
            // failed; getSignatureWithBase64 checks for exactly this.
            if (mSign == null) {
                return "";
            }
            HashMap<String, String> map = new HashMap<String, String>();
            // The text to sign is passed under the "INPUT" key of the parameter map.
            map.put("INPUT", toSign);
            SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
            paramContext.appKey = appKey;
            paramContext.paramMap = map;
            paramContext.requestType = 3;

            // The result is returned unchanged; getSignatureWithBase64 expects it to be a hex
            // string.
            return mSign.signRequest(paramContext, authCode);
        } catch (SecException se) {
            // A SecException is only printed, so the method falls through to the empty failure
            // value.
            se.printStackTrace();
        }
        return "";
    }

    /**
     * Hex String 转 Base64 String
     *
     * @param hexStr
     * @return
     */
    public static String hexStr2Base64Str(String hexStr) {
        // This counts whole hex pairs, so an odd trailing character is ignored. Inputs of 2 or 3
        // characters give length 1 and throw. Inputs of 0 or 1 character give an empty array and
        // an empty result. Example: "0aff" gives length 2.
        int length = hexStr.length() / 2;
        if (1 == length) {
            throw new RuntimeException("invalid hex string : " + hexStr);
        }
        byte[] arr = new byte[length];
        int k = 0;
        for (int i = 0; i < length; i++) {
            k = i * 2;
            // Integer.valueOf with radix 16 throws NumberFormatException on non-hex text. Masking
            // with 0xff keeps the low 8 bits, so "ff" becomes 255, stored as byte -1.
            arr[i] = (byte) (Integer.valueOf(hexStr.substring(k, k + 2), 16)
                    .intValue() & 0xff);
        }

        // NO_WRAP keeps the output on one line. Example: bytes 0x0a, 0xff encode to "Cv8=".
        byte[] base64Encode = Base64.encode(arr, Base64.NO_WRAP);
        return new String(base64Encode, Charset.forName("UTF-8"));
    }



    /**
     * 获取使用base64编码的签名
     *
     * @param context
     * @param authCode
     * @param appKey
     * @param toSign
     * @return
     */
    public static String getSignatureWithBase64(Context context, String authCode, String appKey, String toSign) {
        String sigOrigin = getSignature(context, authCode, appKey, toSign);
        // Only a non-empty signature is converted, so a failed signing stays "" and never reaches
        // hexStr2Base64Str.
        if (!TextUtils.isEmpty(sigOrigin)) {
            return hexStr2Base64Str(sigOrigin);
        }
        return "";
    }
}
