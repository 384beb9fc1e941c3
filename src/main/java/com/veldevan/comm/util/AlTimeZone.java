/*
 * Reports the JVM's current default time zone either as its ID string or as an integer code
 * derived from the current UTC offset in hours, including any daylight-saving shift. Whole
 * positive hours map to themselves, while negative hours and a set of fractional offsets map to
 * further codes. Offsets that match none of these fall back to 8.
 */
package com.veldevan.comm.util;

import com.fentaria.loglib.Ilog;

import java.util.TimeZone;

public class AlTimeZone {

    public static int getTimeZoneEnum() {
        // getOffset gives milliseconds; integer division by 3600 and then float division by 1000
        // yields hours, e.g. UTC+5:30 is 19800000 ms, then 5500, then 5.5.
        float offset = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600)/1000f;
        Ilog.i("AlTimeZone", "getTimeZoneEnum  getRawOffset " + TimeZone.getDefault().getRawOffset() + "  offset => " + offset);
        // Whole offsets 0 to 14 return the hour itself as the code.
        if (offset == 0) {
            return (int) offset;
        } else if (offset == 1) {
            return (int) offset;
        } else if (offset == 2) {
            return (int) offset;
        } else if (offset == 3) {
            return (int) offset;
        } else if (offset == 4) {
            return (int) offset;
        } else if (offset == 5) {
            return (int) offset;
        } else if (offset == 6) {
            return (int) offset;
        } else if (offset == 7) {
            return (int) offset;
        } else if (offset == 8) {
            return (int) offset;
        } else if (offset == 9) {
            return (int) offset;
        } else if (offset == 10) {
            return (int) offset;
        } else if (offset == 11) {
            return (int) offset;
        } else if (offset == 12) {
            return (int) offset;
        } else if (offset == 13) {
            return (int) offset;
        } else if (offset == 14) {
            return (int) offset;
        } else if (offset == -1) {
            return 23;
        } else if (offset == -2) {
            return 22;
        } else if (offset == -3) {
            return 21;
        } else if (offset == -4) {
            return 20;
        } else if (offset == -5) {
            return 19;
        } else if (offset == -6) {
            return 18;
        } else if (offset == -7) {
            return 17;
        } else if (offset == -8) {
            return 16;
        } else if (offset == -9) {
            return 15;
        } else if (offset == -10) {
            return 14;
        } else if (offset == -11) {
            return 13;
        } else if (offset == -12) {
            return 12;
        } else if (offset == 3.5) {
            return 24;
        } else if (offset == 4.5) {
            return 25;
        } else if (offset == 5.5) {
            return 26;
        } else if (offset == 5.75) {
            return 27;
        } else if (offset == 6.5) {
            return 28;
        } else if (offset == 8.5) {
            return 29;
        } else if (offset == 8.75) {
            return 30;
        } else if (offset == 9.5) {
            return 31;
        } else if (offset == 10.5) {
            return 32;
        } else if (offset == 12.75) {
            return 33;
        } else if (offset == 13.75) {
            return 34;
        } else if (offset == -2.5) {
            return 35;
        } else if (offset == -3.5) {
            return 36;
        } else if (offset == -9.5) {
            return 37;
        } else {
            // Offsets not listed, such as -4.5 hours, return 8, the same code as UTC+8.
            return 8;
        }
    }

    /**
     * Returns the default zone's ID string, whereas getTimeZoneEnum reduces the zone to a numeric
     * code.
     */
    public static String getTimeZoneID(){
        return TimeZone.getDefault().getID();
    }
}
