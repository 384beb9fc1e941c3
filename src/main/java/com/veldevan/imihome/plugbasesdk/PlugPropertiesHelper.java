/*
 * Maps each PlugProperties key to its device field name and supplies the fixed prefixes get_ and
 * set_, so full method names such as get_power or set_wifi_led are prefix plus name.
 */
package com.veldevan.imihome.plugbasesdk;

import com.veldevan.comm.iot.properties.BasePropertiesHelper;

public class PlugPropertiesHelper extends BasePropertiesHelper<PlugProperties> {

    @Override public String transform(PlugProperties propertiesEnum) {
        String result = "";
        // ATTR_KEY_PROP maps to get_prop, the batch read method used by updatePropertyCloud; a
        // null enum makes the switch throw NullPointerException.
        switch (propertiesEnum) {
            case ATTR_KEY_PROP:
                result = "get_prop";
                break;
            case ATTR_KEY_POWER:
                result = "power";
                break;
            case ATTR_KEY_USB_ON:
                result = "usb_on";
                break;
            case ATTR_KEY_TEMPERATURE:
                result = "temperature";
                break;
            case ATTR_KEY_WIFI_LED:
                result = "wifi_led";
                break;
        }
        return result;
    }

    @Override public String transformGet(PlugProperties propertiesEnum) {
        return "get_";
    }

    @Override public String transformSet(PlugProperties propertiesEnum) {
        return "set_";
    }

    @Override
    public String[] getKeys() {
        return new String[0];
    }
}
