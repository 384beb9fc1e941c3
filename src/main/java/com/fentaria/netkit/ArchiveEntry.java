/*
 * Builds random strings of a chosen length from one of five fixed alphabets, drawing every
 * character on its own from one shared SecureRandom.
 */
package com.fentaria.netkit;

import java.security.SecureRandom;

/**
 * Random strings for request nonces.
 */
public class ArchiveEntry {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Which characters a random string is made of. */
    public enum CharType {
        NUMBER("0123456789"),
        LETTER("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"),
        LETTER_CAPITAL("ABCDEFGHIJKLMNOPQRSTUVWXYZ"),
        LETTER_NUMBER("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"),
        LETTER_CAPITAL_NUMBER("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");

        final String chars;

        CharType(String chars) {
            this.chars = chars;
        }
    }

    /**
     * Each position picks uniformly from type.chars, so LETTER_NUMBER gives 62 choices per
     * character; length 0 returns an empty string, and a negative length makes the StringBuilder
     * constructor throw.
     */
    public static String randomString(int length, CharType type) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(type.chars.charAt(RANDOM.nextInt(type.chars.length())));
        }
        return builder.toString();
    }
}
