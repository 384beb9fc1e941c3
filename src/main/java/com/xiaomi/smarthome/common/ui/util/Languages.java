/*
 * Pairs each supported app language with a display key from LocaleUtils and a java.util.Locale,
 * and maps any Locale back to one of these constants. The mapping uses the Locale's language code,
 * plus the country for Chinese. Unmatched languages fall back to DEFAULT, whose Locale is English.
 */
package com.xiaomi.smarthome.common.ui.util;

import java.util.Locale;

public enum Languages {
    DEFAULT(LocaleUtils.DEFAULT, Locale.ENGLISH),
    CHINESE(LocaleUtils.CHINESE, Locale.SIMPLIFIED_CHINESE),
    ENGLISH(LocaleUtils.ENGLISH, Locale.ENGLISH),
    FRENCH(LocaleUtils.FRENCH, Locale.FRENCH),
    KOREAN(LocaleUtils.KOREAN, Locale.KOREAN),
    JAPANESE(LocaleUtils.JAPANESE, Locale.JAPANESE),
    /**
     * Languages with no ready-made java.util.Locale constant are built from the bare ISO language
     * code, so they carry no country.
     */
    SPANISH(LocaleUtils.SPANISH, new Locale("es")),
    RUSSIAN(LocaleUtils.RUSSIAN, new Locale("ru")),
    THAI(LocaleUtils.THAI, new Locale("th")),
    VIETNAMESE(LocaleUtils.VIETNAMESE, new Locale("vi")),
    TRADITIONAL_CHINESE(LocaleUtils.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE),
    POLISH(LocaleUtils.POLISH, new Locale("pl")),
    TURKISH(LocaleUtils.TURKISH, new Locale("tr")),
    GERMAN(LocaleUtils.GERMAN, Locale.GERMAN),
    CZECH(LocaleUtils.CZECH, new Locale("cs")),
    PORTUGUESE(LocaleUtils.PORTUGUESE, new Locale("pt")),
    ITALY(LocaleUtils.ITALY, new Locale("it"))
    ;

    /**
     * Display key taken from LocaleUtils. DEFAULT's key is read from a string resource when
     * LocaleUtils initializes, so first use of this enum needs the application context to be
     * available.
     */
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
     * Only the language code decides the result, except for "zh". There, countries TW, HK and MO
     * give TRADITIONAL_CHINESE, and any other country, such as zh_CN or plain zh, gives CHINESE.
     * An unlisted language, e.g. "nl", returns DEFAULT.
     */
    public static Languages getValueOf(Locale locale) {
        switch (locale.getLanguage()) {
            case "pt": return PORTUGUESE;
            case "zh":
                if ("TW".equals(locale.getCountry())
                        || "HK".equals(locale.getCountry())
                        || "MO".equals(locale.getCountry())) {
                    return TRADITIONAL_CHINESE;
                }
                return CHINESE;
            case "ko": return KOREAN;
            case "ja": return JAPANESE;
            case "en": return ENGLISH;
            case "fr": return FRENCH;
            case "es": return SPANISH;
            case "ru": return RUSSIAN;
            case "th": return THAI;
            case "vi": return VIETNAMESE;
            case "pl": return POLISH;
            case "tr": return TURKISH;
            case "de": return GERMAN;
            case "cs": return CZECH;
            case "it": return ITALY;
        }

        return DEFAULT;
    }
}
