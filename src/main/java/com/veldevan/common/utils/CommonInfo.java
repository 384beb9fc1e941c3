/*
 * Holds an app's package id and app id plus a list of capability flag sets, all as public mutable
 * fields, with toString giving a one-line text dump of the whole structure.
 */
package com.veldevan.common.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonInfo {

    public String appPackageId;
    public String appId;

    /**
     * Never initialised here, so it stays null until assigned; toString then prints
     * "capability=null".
     */
    public ArrayList<Capability> capability;

    /**
     * Field defaults turn every feature flag on, pageSize to 0 and isOverseas off. A Capability
     * created without setting any field therefore enables everything.
     */
    public static class Capability implements Serializable {
        public boolean cloudBuy = true;
        public boolean room = true;
        public boolean thirdLogin = true;
        public boolean partnerAuthorization = true;
        public boolean message = true;
        public int pageSize = 0;
        public boolean isOverseas = false;
        public boolean event = true;
        public boolean automation = true;
        public boolean mode = true;

        @Override
        public String toString() {
            return "Capability{" +
                    "cloudBuy=" + cloudBuy +
                    ", room=" + room +
                    ", thirdLogin=" + thirdLogin +
                    ", partnerAuthorization=" + partnerAuthorization +
                    ", message=" + message +
                    ", pageSize=" + pageSize +
                    ", isOverseas=" + isOverseas +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CommonInfo{" +
                "appPackageId='" + appPackageId + '\'' +
                ", appId='" + appId + '\'' +
                ", capability=" + capability +
                '}';
    }
}
