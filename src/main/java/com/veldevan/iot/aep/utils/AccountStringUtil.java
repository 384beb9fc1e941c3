/*
 * Classifies an account string as e-mail, phone or neither with two anchored patterns, and masks
 * accounts for display. Both methods are static and return a safe value for null or empty input.
 */
package com.veldevan.iot.aep.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Tells an e-mail account from a phone account and masks accounts for display.
 */
public class AccountStringUtil {

    /** the text is an e-mail address */
    public static final int ACCOUNT_EMAIL = 1;
    /** the text is a phone number */
    public static final int ACCOUNT_PHONE = 2;
    /** the text is neither */
    public static final int ACCOUNT_INVALID = -9;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional leading + and 5 to 15 digits, nothing else; spaces or dashes, as in "138 1234",
     * make the text invalid.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");

    private AccountStringUtil() {
    }

    /**
     * @return ACCOUNT_EMAIL, ACCOUNT_PHONE or ACCOUNT_INVALID
     */
    public static int matchEmail(String account) {
        // Null and empty both give ACCOUNT_INVALID; surrounding whitespace is trimmed before
        // matching, and e-mail is tried first.
        if (TextUtils.isEmpty(account)) {
            return ACCOUNT_INVALID;
        }
        String text = account.trim();
        if (EMAIL.matcher(text).matches()) {
            return ACCOUNT_EMAIL;
        }
        if (PHONE.matcher(text).matches()) {
            return ACCOUNT_PHONE;
        }
        return ACCOUNT_INVALID;
    }

    public static boolean matchEmailBool(String account) {
        return matchEmail(account) == ACCOUNT_EMAIL;
    }

    /**
     * Masks the middle of an account: "13812345678" gives "138****5678", "alice@mail.com" gives
     * "al***@mail.com".
     */
    public static String hideAccountString(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        int at = account.indexOf('@');
        // An @ at index 0 does not count as e-mail, so "@x" falls to the length rules and, at 2
        // characters, comes back unmasked.
        if (at > 0) {
            String name = account.substring(0, at);
            int keep = Math.min(2, name.length());
            return name.substring(0, keep) + "***" + account.substring(at);
        }
        if (account.length() <= 4) {
            return account;
        }
        // Five to seven characters keep two at each end: "1234567" gives "12****67".
        if (account.length() < 8) {
            return account.substring(0, 2) + "****" + account.substring(account.length() - 2);
        }
        return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
    }
}
