/*
 * Static text helpers: a display-width count, an email check on trimmed input and an account mask.
 */
package com.fentaria.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Text helpers for names and accounts.
 */
public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Length of a name where a double-byte character (e.g. Chinese) counts as 2.
     */
    public static int getWordCountRegex(String s) {
        if (s == null) return 0;
        // Each character outside 0x00-0xff becomes two asterisks before counting, so "ab中" counts
        // 4; null counts 0.
        return s.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    public static boolean matchEmailBool(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /**
     * Masks the middle of an account: "abcdef@mail.com" -> "abc****@mail.com",
     * "13812345678" -> "138****5678".
     */
    public static String hideAccountString(String account) {
        if (TextUtils.isEmpty(account)) return account;
        int at = account.indexOf('@');
        if (at >= 0) {
            String name = account.substring(0, at);
            String keep = name.length() > 3 ? name.substring(0, 3) : name.substring(0, Math.min(1, name.length()));
            return keep + "****" + account.substring(at);
        }
        if (account.length() >= 7) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        // An account without @ that is shorter than seven characters keeps only its first
        // character: "12345" gives "1****".
        return account.substring(0, 1) + "****";
    }
}
