/*
 * Pairs each selectable app language with a display name from LocaleUtils and the Locale it stands
 * for. getValueOf maps a two-letter language code back to one of these constants. Loading this
 * enum also loads LocaleUtils, whose DEFAULT label reads a string resource, so the application
 * context must already be available.
 */
package com.veldevan.independent.utils;

import java.util.Locale;

public enum Languages {
    /**
     * DEFAULT shows the localized default label but carries the English locale, so it has the same
     * language code, "en", as ENGLISH.
     */
    DEFAULT(LocaleUtils.DEFAULT, LocaleUtils.LOCALE_DEFAULT),
    //简体中文
    CHINESE(LocaleUtils.CHINESE, Locale.SIMPLIFIED_CHINESE),
    //英文
    ENGLISH(LocaleUtils.ENGLISH, Locale.ENGLISH),
    //法文
    FRENCH(LocaleUtils.FRENCH, Locale.FRENCH),
    //韩文
    KOREAN(LocaleUtils.KOREAN, Locale.KOREAN),
    //日文
    JAPANESE(LocaleUtils.JAPANESE, Locale.JAPANESE),
    //西班牙文
    SPANISH(LocaleUtils.SPANISH, new Locale("es")),
    //俄语
    RUSSIAN(LocaleUtils.RUSSIAN, new Locale("ru")),
    //泰文
    THAI(LocaleUtils.THAI, new Locale("th")),
    //越南文
    VIETNAMESE(LocaleUtils.VIETNAMESE, new Locale("vi"));

    private String mKey;
    private Locale mLocale;

    Languages(String key, Locale locale) {
        mKey = key;
        mLocale = locale;
    }

    public String getKey() {
        return mKey;
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Only exact lowercase codes match. For example, "de" or "zh-CN" falls through to DEFAULT. A
     * null argument throws NullPointerException, because a switch on a String rejects null.
     */
    public static Languages getValueOf(String language) {
        Languages ret;
        switch (language) {
            case "zh":
                ret = Languages.CHINESE;
                break;
            case "en":
                ret = Languages.ENGLISH;
                break;
            case "fr":
                ret = Languages.FRENCH;
                break;
            case "ko":
                ret = Languages.KOREAN;
                break;
            case "ja":
                ret = Languages.JAPANESE;
                break;
            case "es":
                ret = Languages.SPANISH;
                break;
            case "ru":
                ret = Languages.RUSSIAN;
                break;
            case "th":
                ret = Languages.THAI;
                break;
            case "vi":
                ret = Languages.VIETNAMESE;
                break;
            default:
                ret = Languages.DEFAULT;
                break;
        }
        return ret;
    }
}
