// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.channel.http.services;

/**
 * Sends a static bind request for the SDK to the app's own server.
 */
public interface IStaticBindRequestService {
}
