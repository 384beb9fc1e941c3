/*
 * Property keys that PlugPropertiesHelper maps to device wire names.
 */
package com.veldevan.imihome.plugbasesdk;

public enum PlugProperties {
    ATTR_KEY_PROP,
    ATTR_KEY_POWER,
    ATTR_KEY_USB_ON,
    ATTR_KEY_TEMPERATURE,
    ATTR_KEY_WIFI_LED
}
