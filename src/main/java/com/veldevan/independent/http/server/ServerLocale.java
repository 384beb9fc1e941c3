/*
 * Fixed list of server regions, each pairing a number with a two-letter abbreviation. Numbers can
 * be turned back into regions with the int overload of valueOf.
 */
package com.veldevan.independent.http.server;

/**
 * The server regions the user can choose, numbered as the server chooser lists them.
 */
public enum ServerLocale {
    CHINA(0, "CN"),
    SINGAPORE(1, "SG"),
    AMERICA(2, "US"),
    GERMANY(3, "DE"),
    RUSSIA(4, "RU"),
    INDIA(5, "IN");

    private final int value;
    private final String abbreviation;

    ServerLocale(int value, String abbreviation) {
        this.value = value;
        this.abbreviation = abbreviation;
    }

    public int value() {
        return value;
    }

    public String abbreviation() {
        return abbreviation;
    }

    /**
     * @return the region with this number; an unknown number gives CHINA
     */
    public static ServerLocale valueOf(int value) {
        // Linear search over six constants.
        for (ServerLocale locale : values()) {
            if (locale.value == value) {
                return locale;
            }
        }
        // Any unmatched number, such as -1 or 9, falls back to CHINA.
        return CHINA;
    }
}
