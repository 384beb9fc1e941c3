/*
 * Maps each CameraPropertiesMethod to the property name the device uses, and gives the get_ and
 * set_ prefixes from which command names are built. getKeys runs every enum value through
 * transform and collects the names that are not empty, so adding a case to the switch also adds
 * its key to the list.
 */
package com.melvenex.cameralib.mijia.propreties.ipc009;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Property names of the Mi-protocol cameras (IPC009 and the models that share its set): the
 * lower-case miIO property names, read through "get_prop" and written with "set_" + name
 * (e.g. set_power). Properties this family does not have map to "".
 */
public class PropertiesHelperIPC009 extends BasePropertiesHelper<CameraPropertiesMethod> {

    @Override
    public String transform(CameraPropertiesMethod method) {
        // The switch has no null case, so a null method throws here.
        switch (method) {
            case ATTR_KEY_PROP:
                return "prop";
            case ATTR_KEY_POWER:
                return "power";
            case ATTR_KEY_LIGHT:
                return "light";
            case ATTR_KEY_FLIP:
                return "flip";
            case ATTR_KEY_WATERMARK:
                return "watermark";
            case ATTR_KEY_WDR:
                return "wdr";
            case ATTR_KEY_DISTORTION_CORRECTION:
                return "distortion";
            case ATTR_KEY_SDCARD_STATUS:
                return "sdcard_status";
            case ATTR_FULL_COLOR:
                return "full_color";
            case ATTR_TRACK_SWITCH:
                return "track";
            case ATTR_MAX_CLIENT:
                return "max_client";
            case ATTR_ALARM_SWITCH:
                return "motion_record";
            case ATTR_ALARM_INFO:
                return "alarm_config";
            case ATTR_ALARMSENSITIVITY:
                return "alarm_sensitivity";
            case NOBODY_DETECT:
                return "nobody_detect";
            case PEOPLES_SWITCH:
                return "people_switch";
            case CRY_SWITCH:
                return "cry_switch";
            case LOUD_SWITCH:
                return "loud_switch";
            case CRUISE_SWITCH:
                return "cruise_switch";
            case CRUISE_COLLECTION:
                return "cruise_collection";
            case CRUISE_PANORAMIC:
                return "cruise_panoramic";
            case CRUISE_POINT:
                return "cruise_point";
            case CRUISEPOINT_STAYTIME:
                return "cruise_point_staytime";
            // Any method without a case gives an empty string, which getKeys leaves out.
            default:
                return "";
        }
    }

    @Override
    public String transformGet(CameraPropertiesMethod method) {
        // The same prefix for every method; the argument is not used.
        return "get_";
    }

    @Override
    public String transformSet(CameraPropertiesMethod method) {
        // As with transformGet, one prefix for all methods.
        return "set_";
    }

    @Override
    public String[] getKeys() {
        List<String> keys = new ArrayList<>();
        for (CameraPropertiesMethod method : CameraPropertiesMethod.values()) {
            String key = transform(method);
            // ATTR_KEY_PROP maps to "prop" but is left out: ATTR_KEY_POWER adds "power",
            // ATTR_KEY_PROP adds nothing, and neither does a method without a case. Keys follow
            // the enum's declaration order.
            if (method != CameraPropertiesMethod.ATTR_KEY_PROP && !key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }
}
