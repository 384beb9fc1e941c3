/*
 * Static helpers for xz file names and for checking whether xz support is present. A single shared
 * SuffixMapper holds the suffix table, and all name methods delegate to it. isXzAvailable tries to
 * load XzProbe at runtime and reports whether that worked.
 */
package com.fentaria.rn;

import java.util.HashMap;
import java.util.Map;

public class XzFileUtils {

    public static final SuffixMapper suffixMapper;

    static {
        Map<String, String> map = new HashMap<String, String>();
        // Pairs each compressed suffix with its replacement: .txz with .tar, and both .xz and -xz
        // with the empty string; .xz is passed separately as the second constructor argument.
        map.put(".txz", ".tar");
        map.put(".xz", "");
        map.put("-xz", "");
        suffixMapper = new SuffixMapper(map, ".xz");
    }

    public static boolean isXzAvailable() {
        try {
            // Only NoClassDefFoundError is caught, so any other error thrown by probe reaches the
            // caller.
            XzProbe.probe(null, 0);
        } catch (NoClassDefFoundError probeError) {
            return false;
        }
        return true;
    }

    public static String getUncompressedName(String fileName) {
        return suffixMapper.getUncompressedName(fileName);
    }

    public static boolean isCompressedName(String fileName) {
        return suffixMapper.isCompressedName(fileName);
    }

    public static String getCompressedName(String fileName) {
        return suffixMapper.getCompressedName(fileName);
    }
}
