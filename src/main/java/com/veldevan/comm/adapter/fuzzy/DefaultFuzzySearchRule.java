/*
 * Case-insensitive match rule: substring search on the full text, prefix search on the short key.
 */
package com.veldevan.comm.adapter.fuzzy;

import java.util.Locale;

/**
 * Matches when the search text occurs, ignoring case, in the row's full text, or starts its
 * short key.
 */
public class DefaultFuzzySearchRule implements IFuzzySearchRule {

    @Override
    public boolean accept(CharSequence constraint, String sourceKey, String fuzzyKey) {
        // Trimmed and lower-cased in Locale.ROOT; blank text accepts every row, while "ab" matches
        // source key "Cab" or fuzzy key "ABC".
        String text = constraint.toString().trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return true;
        }
        if (sourceKey != null && sourceKey.toLowerCase(Locale.ROOT).contains(text)) {
            return true;
        }
        return fuzzyKey != null && fuzzyKey.toLowerCase(Locale.ROOT).startsWith(text);
    }
}
