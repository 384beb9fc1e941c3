/*
 * Wraps a raw tar header buffer and stores, once, what TarHeaderParser.isExtended reports at
 * offset EXTENDED_FLAG_OFFSET.
 */
package com.fentaria.rn;

public class TarExtendedHeader implements TarConstants {
    public final boolean extended;

    public TarExtendedHeader(byte[] buffer) {
        extended = TarHeaderParser.isExtended(buffer, EXTENDED_FLAG_OFFSET);
    }

    public boolean isExtended() {
        return extended;
    }

}
