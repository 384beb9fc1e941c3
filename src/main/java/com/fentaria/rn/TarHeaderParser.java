/*
 * Static helper for tar header fields; the offset must lie inside buffer, or the indexing throws.
 */
package com.fentaria.rn;

/**
 * Reads fields of a tar header block.
 */
public class TarHeaderParser {
    /**
     * A tar boolean field is one byte that is 1 for true.
     */
    public static boolean isExtended(byte[] buffer, int offset) {
        return buffer[offset] == 1;
    }
}
