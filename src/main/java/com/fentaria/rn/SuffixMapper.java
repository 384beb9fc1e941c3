/*
 * Renames files between compressed and uncompressed forms using one map read both ways: keys are
 * compressed suffixes, values are their uncompressed replacements. The constructor keeps the
 * caller's map itself, so later changes to that map change the mapping.
 */
package com.fentaria.rn;

import java.util.Locale;
import java.util.Map;

/**
 * Maps file names between their compressed and uncompressed forms by suffix: compressed suffix ->
 * uncompressed suffix (".txz" -> ".tar", ".xz" -> ""); a name with no known suffix gets the
 * default suffix when compressed.
 */
public class SuffixMapper {
    public final Map<String, String> uncompressSuffix;
    public final String defaultExtension;

    public SuffixMapper(Map<String, String> uncompressSuffix, String defaultExtension) {
        this.uncompressSuffix = uncompressSuffix;
        this.defaultExtension = defaultExtension;
    }

    public boolean isCompressedName(String fileName) {
        // Matching uses the lowercased name, so only lowercase keys can match; the name must be
        // longer than the suffix, so a bare ".xz" does not count.
        String lower = fileName.toLowerCase(Locale.ENGLISH);
        for (String suffix : uncompressSuffix.keySet()) {
            if (lower.length() > suffix.length() && lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public String getUncompressedName(String fileName) {
        String lower = fileName.toLowerCase(Locale.ENGLISH);
        for (Map.Entry<String, String> e : uncompressSuffix.entrySet()) {
            String suffix = e.getKey();
            if (lower.length() > suffix.length() && lower.endsWith(suffix)) {
                // Only the suffix is replaced, and the stem keeps its case: "Data.TXZ" with ".txz"
                // -> ".tar" gives "Data.tar". If several keys match, map iteration order picks
                // one.
                return fileName.substring(0, fileName.length() - suffix.length()) + e.getValue();
            }
        }
        return fileName;
    }

    public String getCompressedName(String fileName) {
        String lower = fileName.toLowerCase(Locale.ENGLISH);
        for (Map.Entry<String, String> e : uncompressSuffix.entrySet()) {
            String suffix = e.getValue();
            // Empty values are skipped because every name ends with the empty string; with default
            // ".xz", "a.bin" falls through and becomes "a.bin.xz".
            if (!suffix.isEmpty() && lower.length() > suffix.length() && lower.endsWith(suffix)) {
                return fileName.substring(0, fileName.length() - suffix.length()) + e.getKey();
            }
        }
        return fileName + defaultExtension;
    }
}
