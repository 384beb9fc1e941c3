/*
 * Holds the constants for reading and writing tar headers: type-flag bytes, magic and version
 * strings, and field lengths and offsets. The format pairs each field length with a fixed position
 * in the header block, so changing one value shifts how every later field is read.
 */
package com.fentaria.rn;

public interface TarConstants {
    /**
     * The type flags are ASCII character codes; for example 48 is '0' and 53 is '5'.
     */
    byte TYPEFLAG_NUL = 0;
    byte TYPEFLAG_REGULAR = 48;
    byte TYPEFLAG_LINK = 49;
    byte TYPEFLAG_SYMLINK = 50;

    byte TYPEFLAG_CHR = 51;
    byte TYPEFLAG_BLK = 52;
    byte TYPEFLAG_DIR = 53;
    byte TYPEFLAG_FIFO = 54;
    byte TYPEFLAG_CONTIG = 55;
    // extension type flags
    byte TYPEFLAG_LONGNAME = 76;
    byte TYPEFLAG_SPARSE = 83;
    byte TYPEFLAG_PAX = 120;
    byte TYPEFLAG_EXT_PAX = 88;
    byte TYPEFLAG_GLOBAL_PAX = 103;
    String MAGIC_POSIX = "ustar\0";
    String VERSION_POSIX = "00";
    String MAGIC_GNU = "ustar ";
    String VERSION_GNU = " \0";
    String VERSION_ZERO = "0\0";
    String MAGIC_POSIX_NUL = "ustar\0";
    String VERSION_NUL = "\0\0";
    String GNU_LONGLINK_NAME = "././@LongLink";
    int VERSION_LEN_ALT = 2;
    int SMALL_FIELD_LEN = 3;
    int NAME_LEN = 100;
    int MODE_LEN = 8;
    int UID_LEN = 8;
    int GID_LEN = 8;
    /**
     * The largest value seven octal digits can hold: 8^7 - 1 = 2097151.
     */
    long MAX_SEVEN_DIGIT_OCTAL = 2097151;
    int CHKSUM_LEN = 8;
    int CHKSUM_OFFSET = 148;
    int SIZE_LEN = 12;
    /**
     * The largest value eleven octal digits can hold: 8^11 - 1 = 8589934591, which is 2^33 - 1.
     */
    long MAX_SIZE_OCTAL_11 = 8589934591L;
    int MAGIC_OFFSET = 257;
    int MAGIC_LEN = 6;
    /**
     * Follows straight after the magic field: 257 + 6 = 263.
     */
    int VERSION_OFFSET = 263;
    int VERSION_LEN = 2;
    int MTIME_LEN = 12;
    int UNAME_LEN = 32;
    int GNAME_LEN = 32;
    int DEVMAJOR_LEN = 8;
    int PREFIX_LEN = 155;
    int ATIME_LEN = 12;
    int CTIME_LEN = 12;
    int OFFSET_LEN = 12;
    int SPARSE_HEADER_LEN = 4;
    int LINKFLAG_LEN = 1;
    int EXT_HEADER_SIZE = 96;
    int RESERVED_FLAG_LEN = 1;
    int REALSIZE_LEN = 12;
    /**
     * Works out to offset 504.
     */
    int EXTENDED_FLAG_OFFSET = 482 + 22;
    int EXTENDED_FLAG_LEN = 1;

}
