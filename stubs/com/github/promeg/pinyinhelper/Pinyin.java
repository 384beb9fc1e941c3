// Stand-in for TinyPinyin's Pinyin (Chinese characters to pinyin), written from its callers over
// the ICU transliterator that Android ships (Han-Latin).
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese characters become their pinyin in capitals without tone marks; other characters stay
 * as they are. Pinyin.toPinyin("中a", ",") gives "ZHONG,a".
 */
public final class Pinyin {

    private static Transliterator transliterator;

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        return transliterator().transliterate(String.valueOf(c)).trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Each character of the text converted, joined by separator.
     */
    public static String toPinyin(String text, String separator) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(toPinyin(text.charAt(i)));
        }
        return builder.toString();
    }
}
