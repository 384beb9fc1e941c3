/*
 * Maps a language code to a fixed language-region tag by looking only at its language part, plus
 * the region for Chinese; hyphens and underscores count alike and case is ignored.
 */
package com.veldevan.language.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Converts the app's language codes ("zh", "en", "zh_TW", ...) into the language tags the IoT
 * platform expects ("zh-CN", "en-US", ...). Languages the platform does not know fall back to
 * English.
 */
public class ILLanguageUtils {

    public static String imiLanguageToThirdLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            // Null or empty input maps to Chinese, not the English used for unknown codes.
            return "zh-CN";
        }
        String normalized = language.replace('-', '_');
        String lang = normalized.split("_")[0].toLowerCase(Locale.ROOT);
        // Everything after the first separator, upper-cased: "zh_Hant_TW" gives "HANT_TW", which
        // contains "TW".
        String country = normalized.contains("_") ? normalized.substring(normalized.indexOf('_') + 1).toUpperCase(Locale.ROOT) : "";
        // The region matters only for Chinese, so "pt_BR" still gives pt-PT and "en_GB" gives
        // en-US.
        switch (lang) {
            case "zh":
                // "zh-hk" or "zh-Hant" gives zh-TW; "zh_CN" or plain "zh" gives zh-CN.
                if (country.contains("TW") || country.contains("HK") || country.contains("MO") || country.contains("HANT")) {
                    return "zh-TW";
                }
                return "zh-CN";
            case "en":
                return "en-US";
            case "fr":
                return "fr-FR";
            case "de":
                return "de-DE";
            case "ja":
                return "ja-JP";
            case "ko":
                return "ko-KR";
            case "es":
                return "es-ES";
            case "ru":
                return "ru-RU";
            case "it":
                return "it-IT";
            case "pt":
                return "pt-PT";
            case "pl":
                return "pl-PL";
            case "tr":
                return "tr-TR";
            case "cs":
                return "cs-CZ";
            case "th":
                return "th-TH";
            case "vi":
                return "vi-VN";
            default:
                return "en-US";
        }
    }
}
