package com.veldevan.comm.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * App identity plus a list of capability flags; toString prints every field, including the whole
 * capability list.
 */
class CommonInfo {

    public String appPackageId;
    public String appId;

    public ArrayList<Capability> capability;

    /**
     * Serializable, so renaming or retyping these fields changes what previously serialized data
     * reads back as.
     */
    static class Capability implements Serializable {
        /**
         * Every flag defaults to enabled except isOverseas, and pageSize starts at zero until set.
         */
        boolean cloudBuy = true;
        boolean room = true;
        boolean thirdLogin = true;
        boolean partnerAuthorization = true;
        boolean message = true;
        int pageSize = 0;
        boolean isOverseas = false;
        boolean event = true;
        boolean automation = true;
        boolean mode = true;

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
                    ", event=" + event +
                    ", automation=" + automation +
                    ", mode=" + mode +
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
