// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.add;

/**
 * Ways of provisioning a device onto Wi-Fi.
 */
public enum LinkType {
    ALI_BROADCAST("ForceAliLinkTypeBroadcast"),
    ALI_SOFT_AP("ForceAliLinkTypeSoftAP"),
    ALI_PHONE_AP("ForceAliLinkTypePhoneAP"),
    ALI_ROUTER_AP("ForceAliLinkTypeRouterAP"),
    ALI_ZERO_AP("ForceAliLinkTypeZeroAP"),
    ALI_BLE("ForceAliLinkTypeBLE"),
    ALI_QR("ForceAliLinkTypeQR"),
    IMI_BLE_PAIR_BIND("ForceImiLinkTypeBlePairBind"),
    ALI_DEFAULT("ForceAliLinkTypeNone");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static LinkType fromName(String name) {
        for (LinkType type : values()) {
            if (type.name.equals(name)) return type;
        }
        return ALI_DEFAULT;
    }
}
