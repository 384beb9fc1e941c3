/*
 * Holds an eight-byte little-endian integer as a BigInteger, so all 64 bits can be read as an
 * unsigned value. fromBytes assembles bytes 0 to 6 plus the low seven bits of byte 7 into a
 * non-negative long. It then sets bit 63 when the top bit of byte 7 is set. toBytes reverses this
 * from the low 64 bits of a BigInteger. Instances compare and hash only by that BigInteger.
 */
package com.fentaria.rn;

import java.io.Serializable;
import java.math.BigInteger;

public final class ZipEightByteInteger implements Serializable {

    public static final long LONG_ONE = 1;

    public static final int BYTE_INDEX_1 = 1;
    public static final int BYTE_MASK_1 = 0xFF << BYTE_INDEX_1 *  8;
    public static final int BYTE_SHIFT_1 = 8;

    public static final int BYTE_INDEX_2 = 2;
    public static final int BYTE_MASK_2 = 0xFF << BYTE_INDEX_2 *  8;
    public static final int BYTE_SHIFT_2 = 16;

    public static final int BYTE_INDEX_3 = 3;
    public static final long BYTE_MASK_3 = 0xFFL << BYTE_INDEX_3 *  8;
    public static final int BYTE_SHIFT_3 = 24;

    public static final int BYTE_INDEX_4 = 4;
    public static final long BYTE_MASK_4 = 0xFFL << BYTE_INDEX_4 *  8;
    public static final int BYTE_SHIFT_4 = 32;

    public static final int BYTE_INDEX_5 = 5;
    public static final long BYTE_MASK_5 = 0xFFL << BYTE_INDEX_5 *  8;
    public static final int BYTE_SHIFT_5 = 40;

    public static final int BYTE_INDEX_6 = 6;
    public static final long BYTE_MASK_6 = 0xFFL << BYTE_INDEX_6 *  8;
    public static final int BYTE_SHIFT_6 = 48;

    public static final int BYTE_INDEX_7 = 7;
    /**
     * Only seven bits of the top byte are kept, so the assembled long stays non-negative before
     * BigInteger.valueOf.
     */
    public static final long BYTE_MASK_7 = 0x7FL << BYTE_INDEX_7 *  8;
    public static final int BYTE_SHIFT_7 = 56;

    public static final int SIGN_BIT_INDEX = 63;
    /**
     * Equals (byte) 128, which is -128 as a signed byte.
     */
    public static final byte SIGN_BIT_MASK = (byte) (1 << 8-1);

    public final BigInteger value;

    public static final ZipEightByteInteger ZERO = new ZipEightByteInteger(0);

    public ZipEightByteInteger(long value) {
        this(BigInteger.valueOf(value));
    }

    public ZipEightByteInteger(BigInteger value) {
        this.value = value;
    }

    public ZipEightByteInteger(byte[] bytes) {
        this(bytes, 0);
    }

    public ZipEightByteInteger(byte[] bytes, int offset) {
        value = ZipEightByteInteger.fromBytes(bytes, offset);
    }

    public byte[] toBytes() {
        return ZipEightByteInteger.toBytes(value);
    }

    public long toLong() {
        // Values of 2^63 or more wrap to negative; for example 2^63 gives Long.MIN_VALUE.
        return value.longValue();
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ZipEightByteInteger)) {
            return false;
        }
        return value.equals(((ZipEightByteInteger) o).getValue());
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ZipEightByteInteger value: " + value;
    }

    public static long longFromBytes(byte[] bytes, int offset) {
        return ZipEightByteInteger.fromBytes(bytes, offset).longValue();
    }

    public static long longFromBytes(byte[] bytes){
        return ZipEightByteInteger.longFromBytes(bytes, 0);
    }

    /**
     * Reads bytes offset to offset+7, which must exist. Example: {0x02, 0x01, 0, 0, 0, 0, 0, 0}
     * gives 0x0102 = 258.
     */
    public static BigInteger fromBytes(byte[] bytes, int offset) {
        BigInteger longValue = BigInteger.valueOf(
                ((long) bytes[offset + BYTE_INDEX_7] << BYTE_SHIFT_7 & BYTE_MASK_7)
                        + ((long) bytes[offset + BYTE_INDEX_6] << BYTE_SHIFT_6 & BYTE_MASK_6)
                        + ((long) bytes[offset + BYTE_INDEX_5] << BYTE_SHIFT_5 & BYTE_MASK_5)
                        + ((long) bytes[offset + BYTE_INDEX_4] << BYTE_SHIFT_4 & BYTE_MASK_4)
                        + ((long) bytes[offset + BYTE_INDEX_3] << BYTE_SHIFT_3 & BYTE_MASK_3)
                        + ((long) bytes[offset + BYTE_INDEX_2] << BYTE_SHIFT_2 & BYTE_MASK_2)
                        + ((long) bytes[offset + BYTE_INDEX_1] << BYTE_SHIFT_1 & BYTE_MASK_1)
                        + (bytes[offset] & 0xFF));
        // bytes[7] is sign-extended to int. Masking with ~0x7F leaves -128 exactly when its top
        // bit is set, which matches SIGN_BIT_MASK. Then bit 63 is added, so byte 7 = 0x80 with the
        // rest zero gives 2^63.
        return (bytes[offset + BYTE_INDEX_7] & ~0x7F) ==
                SIGN_BIT_MASK ? longValue.setBit(SIGN_BIT_INDEX) : longValue;
    }

    public static byte[] toBytes(BigInteger bigIntValue) {
        final byte[] result = new byte[8];
        // longValue keeps only the low 64 bits, so values of 2^64 or more lose their upper bits.
        long value = bigIntValue.longValue();
        result[0] = (byte) (value & 0xff);
        result[1] = (byte) ((value & 0xff << BYTE_SHIFT_1) >> BYTE_SHIFT_1);
        result[2] = (byte) ((value & 0xff << BYTE_SHIFT_2) >> BYTE_SHIFT_2);
        // From this shift on, the int mask can be negative and sign-extend. The byte cast still
        // keeps only bits 24 to 31.
        result[3] = (byte) ((value & 0xff << BYTE_SHIFT_3) >> BYTE_SHIFT_3);
        result[4] = (byte) ((value & 0xffL << BYTE_SHIFT_4) >> BYTE_SHIFT_4);
        result[5] = (byte) ((value & 0xffL << BYTE_SHIFT_5) >> BYTE_SHIFT_5);
        result[6] = (byte) ((value & 0xffL << BYTE_SHIFT_6) >> BYTE_SHIFT_6);
        result[7] = (byte) ((value & 0x7FL << BYTE_SHIFT_7) >> BYTE_SHIFT_7);
        // Restores the top bit cleared by the 0x7F mask. For 2^63, result[7] is 0 until 0xff - 127
        // = 128 is ORed in, giving 0x80. A negative long such as -1 also tests true and yields all
        // 0xFF bytes.
        if (bigIntValue.testBit(SIGN_BIT_INDEX)) {
            //need to set the left bit.
            result[7] |= 0xff - ((1 << ((8 - 1))) - 1);
        }

        return result;
    }

    public static byte[] toBytes(long value) {
        return ZipEightByteInteger.toBytes(BigInteger.valueOf(value));
    }

    public static BigInteger fromBytes(byte[] value) {
        return ZipEightByteInteger.fromBytes(value, 0);
    }
}
