/*
 * Offers two account helpers: one shows an error tip by calling into another module by reflection,
 * and the other hands account masking to StringUtil.
 */
package com.aliyun.iot.commonapp.base.router.account;

import android.content.Context;
import android.util.Log;

import com.aliyun.iot.commonapp.base.router.BaseModuleService;
import com.fentaria.utils.StringUtil;

import java.lang.reflect.Method;

/**
 * Account helpers. The error tips live in the login module and are reached by reflection, so
 * callers need no compile dependency on it.
 */
public class AccountService extends BaseModuleService {

    public static final String TAG = "AccountService";

    /**
     * Shows the login module's message for an account error code.
     */
    public static void showOACodeTips(Context context, int code, String message) {
        try {
            Class<?> clazz = getClazz("com.veldevan.iot.aep.oa.core.OACodeTips");
            Method method = getMethod(clazz, "showOACodeTips", Context.class, int.class, String.class);
            // The class object is passed as the receiver, which the call ignores only when the
            // target method is static.
            method.invoke(clazz, context, code, message);
        } catch (Exception e) {
            // Any failure, from a missing class to an exception inside the tip, is only logged, so
            // callers never see it.
            Log.e(TAG, "showOACodeTips:" + e.getMessage());
        }
    }

    /**
     * The account (phone or e-mail) with its middle hidden, e.g. "138****5678".
     */
    public static String hideAccountString(String account) {
        return StringUtil.hideAccountString(account);
    }
}
