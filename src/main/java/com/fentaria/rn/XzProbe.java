/*
 * Static check that compares the start of a buffer with HEADER_MAGIC.
 */
package com.fentaria.rn;

/**
 * Tells whether bytes start with the xz stream header. Calling it at all shows whether the xz
 * classes can be loaded (XzFileUtils.isXzAvailable).
 */
public class XzProbe {
    public static final byte[] HEADER_MAGIC = {(byte) 0xFD, '7', 'z', 'X', 'Z', 0};

    public static boolean probe(byte[] signature, int length) {
        // length is the count of valid bytes in signature; fewer than the six magic bytes can
        // never match, and only the first six are compared.
        if (length < HEADER_MAGIC.length) {
            return false;
        }
        for (int i = 0; i < HEADER_MAGIC.length; i++) {
            if (signature[i] != HEADER_MAGIC[i]) {
                return false;
            }
        }
        return true;
    }
}
