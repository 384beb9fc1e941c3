/*
 * Turns one ScanResult into an IWifi. create fills every field in a single pass: it quotes the
 * SSID so it can be compared with saved configurations and the connected name, maps capabilities
 * to an encryption label, and takes the saved, connected and address facts from its arguments.
 * Later scans are folded into a kept entry with merge. equals and hashCode use only the quoted
 * SSID, so the entries for one network collapse in sets.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import java.util.List;

/**
 * A scanned network built from a ScanResult, with what the saved configurations and the current
 * connection say about it.
 */
public class Wifi implements IWifi {

    public String name;
    /**
     * Quoted, e.g. "Home"; name holds the bare form Home.
     */
    public String SSID;
    public String bssid;
    public boolean isEncrypt;
    public boolean isSaved;
    public boolean isConnected;
    public String encryption;
    public String description;
    public String capabilities;
    public String ip;
    public String state;
    public int level;
    public int frequency;

    public static IWifi create(android.net.wifi.WifiManager manager, ScanResult result,
                               List<WifiConfiguration> configs, String connected, int ipAddress) {
        // An empty SSID or a missing result gives null, which callers must skip.
        if (result == null || TextUtils.isEmpty(result.SSID)) {
            return null;
        }
        Wifi wifi = new Wifi();
        wifi.isConnected = false;
        wifi.isSaved = false;
        wifi.name = result.SSID;
        // Quoted the way WifiConfiguration.SSID stores it, so the checks against connected and
        // config.SSID below match; connected must therefore be passed in quoted form too.
        wifi.SSID = "\"" + result.SSID + "\"";
        wifi.bssid = result.BSSID;
        wifi.isConnected = wifi.SSID.equals(connected);
        wifi.capabilities = result.capabilities;
        wifi.isEncrypt = true;
        wifi.encryption = "";
        wifi.level = result.level;
        wifi.frequency = result.frequency;
        // Only the connected entry gets an address; every other entry keeps "".
        wifi.ip = wifi.isConnected ? ipToString(ipAddress) : "";
        String caps = result.capabilities == null ? "" : result.capabilities.toUpperCase();
        // Order matters. A mixed-mode access point lists both [WPA-PSK-...] and [WPA2-PSK-...] and
        // becomes WPA/WPA2. WPA2 is tested before SAE, so an access point that also offers SAE
        // shows as WPA2, and only SAE alone gives WPA3.
        if (caps.contains("WPA2-PSK") && caps.contains("WPA-PSK")) {
            wifi.encryption = "WPA/WPA2";
        } else if (caps.contains("WPA-PSK")) {
            wifi.encryption = "WPA";
        } else if (caps.contains("WPA2-PSK")) {
            wifi.encryption = "WPA2";
        } else if (caps.contains("SAE")) {
            wifi.encryption = "WPA3";
        } else if (caps.contains("WEP")) {
            wifi.encryption = "WEP";
        } else {
            // Nothing matched, e.g. capabilities of only [ESS], so the network is open and
            // encryption stays "".
            wifi.isEncrypt = false;
        }
        wifi.description = wifi.encryption;
        // configs may be null; isSaved then stays false.
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (wifi.SSID.equals(config.SSID)) {
                    wifi.isSaved = true;
                    break;
                }
            }
        }
        return wifi;
    }

    /**
     * The int holds the address low byte first, so 0x0101A8C0 gives 192.168.1.1. The mask after
     * each shift keeps a single byte, so a top byte of 128 or more prints correctly even though >>
     * keeps the sign.
     */
    private static String ipToString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String SSID() {
        return SSID;
    }

    @Override
    public String bssid() {
        return bssid;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public boolean isSaved() {
        return isSaved;
    }

    @Override
    public boolean isEncrypt() {
        return isEncrypt;
    }

    @Override
    public boolean is5Ghz() {
        // The bounds are exclusive and in MHz: 5180 counts as 5 GHz and 2412 does not.
        return frequency > 4900 && frequency < 5900;
    }

    @Override
    public int level() {
        return level;
    }

    @Override
    public int frequency() {
        return frequency;
    }

    @Override
    public String encryption() {
        return encryption;
    }

    @Override
    public String capabilities() {
        return capabilities;
    }

    @Override
    public String ip() {
        return ip;
    }

    @Override
    public String state() {
        return state;
    }

    @Override
    public void state(String state) {
        this.state = state;
    }

    /**
     * Keeps this entry but takes the newer scan's signal, connection and address.
     */
    @Override
    public IWifi merge(IWifi merge) {
        // name, SSID, encryption, description, capabilities and isEncrypt keep their first-scanned
        // values. state is copied as well, so a progress text set on this entry is replaced by the
        // other entry's text, even a null one.
        isSaved = merge.isSaved();
        isConnected = merge.isConnected();
        ip = merge.ip();
        state = merge.state();
        level = merge.level();
        frequency = merge.frequency();
        bssid = merge.bssid();
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IWifi)) return false;
        // Any IWifi with the same SSID() is equal, and two null SSIDs are equal through
        // TextUtils.equals.
        return TextUtils.equals(SSID, ((IWifi) obj).SSID());
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals: the same SSID gives the same hash.
        return SSID == null ? 0 : SSID.hashCode();
    }

    @Override
    public String toString() {
        return "Wifi{" +
                "name='" + name + '\'' +
                ", bssid='" + bssid + '\'' +
                ", isConnected=" + isConnected +
                ", encryption='" + encryption + '\'' +
                ", level=" + level +
                ", frequency=" + frequency +
                ", state='" + state + '\'' +
                '}';
    }
}
