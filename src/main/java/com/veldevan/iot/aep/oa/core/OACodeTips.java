/*
 * Turns a numeric result code and its server error text into a toast for the user. The one static
 * method logs both values, then walks a single if-else chain over the OACode constants; the first
 * branch whose test accepts the code shows a localized string resource, and a code no branch
 * accepts shows the raw text followed by the code in parentheses. Since the chain stops at the
 * first match, branch order decides the message whenever two tests accept the same value.
 */
package com.veldevan.iot.aep.oa.core;

import android.content.Context;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.iot.login.R;
import com.fentaria.loglib.Ilog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OACodeTips {
    /**
     * Needs a Context that can resolve this module's string resources. For an unmapped code such
     * as 40001 with text Busy, the toast reads Busy(40001); a null errorInfo there prints as
     * null(40001).
     */
    public static void showOACodeTips(Context context, int errorCode, String errorInfo) {
        // Logs before any mapping so the raw code and text are recorded even when a localized
        // string replaces them.
        Ilog.i("OACodeTips", " errorInfo  " + errorInfo + "  errorCode  : " + errorCode);
        if (errorCode == OACode.ERROR_PASSWORD) {
            ToastUtil.showMessage( context, R.string.username_password_not_match);
        } else if (errorCode == OACode.ERROR_PASSWORD_FORMAT) {
            ToastUtil.showMessage( context, R.string.input_format_tip);
        } else if (errorCode == OACode.USER_NOT_FOUND) {
            ToastUtil.showMessage( context, R.string.share_user_uid_is_invalid);
        } else if (errorCode == OACode.VERIFICATION_CODE_CHECK_ERROR) {
            ToastUtil.showMessage( context, R.string.imi_account_sms_code_verification_error);
        } else if (errorCode == OACode.PHONE_BIND_CODE_CHECK_ERROR) {
            ToastUtil.showMessage( context, R.string.comm_phone_banded);
        } else if (errorCode == OACode.VERIFICATION_CODE_ALREADY_EXISTS) {
            ToastUtil.showMessage( context, R.string.imi_account_sms_code_aready_exist);
        } else if (errorCode == OACode.VERIFICATION_CODE_NOT_EXISTS) {
            // Removes every non-digit from errorInfo and parses what is left as the count for the
            // message: "wait 5 times" gives 5, while "3 of 10" gives 310 because separate numbers
            // run together.
            String regex = "[^0-9]";
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(errorInfo);
            // Text without any digits leaves an empty string, so parseInt throws
            // NumberFormatException and no toast appears.
            int num = Integer.parseInt(m.replaceAll("").trim());
            ToastUtil.showMessage(context, context.getResources().getString(R.string.oa_login_code_many_trial_n, num));
        } else if (errorCode == OACode.SAME_PASSWORD) {
            ToastUtil.showMessage( context, R.string.account_text_reset_password_rule);
        } else if (errorCode == OACode.ID_ALREADY_BOUND) {
            ToastUtil.showMessage( context, R.string.imi_account_has_been_bound);
        } else if (errorCode == OACode.USER_INFO_ERROR) {
            ToastUtil.showMessage( context, R.string.account_logout_user_id_error);
        } else if (errorCode == OACode.CODE_MAX_COUNT) {
            ToastUtil.showMessage( context, R.string.account_logout_code_max);
        } else if (errorCode == OACode.USER_CODE_FAILED) {
            ToastUtil.showMessage( context, R.string.account_logout_code_failed);
        } else if (errorCode == OACode.VERIFICATION_CODE_ERROR) {
            ToastUtil.showMessage( context, R.string.account_logout_code_error);
        } else if (errorCode == OACode.EXPIRED_CODE_OR_NOT_SENT) {
            ToastUtil.showMessage( context, R.string.account_logout_code_not_sent);
        } else if (errorCode == OACode.EXPIRED_LOGIN_PWD_ERROR_MANY_ATTEMPTS ||
                errorCode == OACode.EXPIRED_LOGIN_CODE_ERROR_MANY_ATTEMPTS_N) {
            ToastUtil.showMessage( context, R.string.oa_login_many_trial);
        } else if (errorCode == OACode.EXPIRED_CODE_EMAIL_FORMAT || errorCode == OACode.ERROR_PHONE_FORMAT) {
            ToastUtil.showMessage( context, R.string.input_account_incorrect);
        } else if (errorCode == OACode.EXPIRED_CODE_EMAIL_FORMAT) {
            ToastUtil.showMessage( context, R.string.pay_input_card_email_error);
        } else if (errorCode == OACode.SAME_PHONE) {
            ToastUtil.showMessage( context, R.string.use_new_phone_binding);
        } else if (errorCode == OACode.SAME_MAILL) {
            ToastUtil.showMessage( context, R.string.use_new_email_binding);
        } else if (errorCode == OACode.MAILL_BIND_CODE_CHECK_ERROR) {
            ToastUtil.showMessage( context, R.string.comm_email_banded);
        } else if (errorCode == OACode.COLLECT_POINT_MAX) {
            ToastUtil.showMessage( context, R.string.collect_point_full);
        } else if (errorCode == OACode.COLLECT_POINT_REPET) {
            ToastUtil.showMessage( context, R.string.collect_point_repeat);
        } else {
            ToastUtil.showMessage( context, errorInfo + "(" + errorCode + ")");
        }
    }
}
