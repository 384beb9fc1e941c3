package com.veldevan.comm.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input checks (names, passwords, server addresses) and the device-hotspot test.
 */
public class RegexUtils {

    /** Network name prefix of a camera's own hotspot. */
    private static final String DEVICE_AP_PREFIX = "imi_";

    /** Characters a name may not hold: emoji and other symbols, and markup/escape characters. */
    private static final Pattern ILLEGAL_TEXT = Pattern.compile("[\\p{So}\\p{Cs}\\p{Cn}<>\"'\\\\/&%$#^*|`~]");

    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)\\S{6,20}$");

    private static final Pattern SERVICE = Pattern.compile("^(https?://)?[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+(:\\d{1,5})?/?$");

    private static final Pattern TRAILING_NUMBER = Pattern.compile("^(.*?)(\\d+)$");

    /**
     * True when the phone is on a camera's own hotspot (its network name starts with "imi_"),
     * i.e. the phone talks to the camera locally, without the cloud.
     */
    public static boolean checkLocalSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        String name = ssid.replace("\"", "");
        return name.toLowerCase(Locale.ROOT).startsWith(DEVICE_AP_PREFIX);
    }

    /**
     * True when the text holds a character a name may not use.
     */
    public static boolean matcherText(String text) {
        return text != null && ILLEGAL_TEXT.matcher(text).find();
    }

    /**
     * True for a server address: a domain name, optionally with scheme and port.
     */
    public static boolean matcherService(String service) {
        return service != null && SERVICE.matcher(service.trim()).matches();
    }

    /**
     * 6 to 20 characters without spaces, with at least one letter and one digit.
     */
    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim());
    }

    /**
     * The next name in a series: "Room" gives "Room1", "Room1" gives "Room2".
     */
    public static String getRoomName(String name) {
        if (name == null) {
            return "1";
        }
        Matcher matcher = TRAILING_NUMBER.matcher(name);
        if (matcher.matches()) {
            try {
                return matcher.group(1) + (Long.parseLong(matcher.group(2)) + 1);
            } catch (NumberFormatException e) {
                return name + "1";
            }
        }
        return name + "1";
    }
}
