/*
 * Turns each CameraPropertiesMethod into the identifier string used for the camera, and builds the
 * list of identifiers to fetch. transform holds the explicit names, and any constant it does not
 * list falls back to its own enum name. getKeys walks every constant in declaration order, drops
 * the empty ATTR_KEY_PROP and the services named by isService, and maps the rest through
 * transform. A new constant is therefore fetched as a property unless it is added to isService.
 */
package com.melvenex.cameralib.alibaba.propreties;

import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Property names (Aliyun thing model identifiers) of the IPC016 family of cameras, which the
 * other Aliyun models (021A, 026A, 036A, 038A) share. Properties are read and written under
 * their plain identifier, so the get / set prefixes are empty. SleepStatus is the power state
 * (1 awake, 0 asleep), StorageStatus the SD card (see SDCardCodeFactory), AlarmSwitch the
 * alarm. The SD-card / NAS actions (getSdCardStatus ... changeSmbStorageDir) are services
 * named like the enum constant; they are not properties and are not in getKeys().
 */
public class ALPropertiesHelperIPC016 extends BasePropertiesHelper<CameraPropertiesMethod> {

    @Override
    public String transform(CameraPropertiesMethod method) {
        switch (method) {
            case ATTR_KEY_POWER:
                return "SleepStatus";
            case ATTR_KEY_LIGHT:
                return "StatusLightSwitch";
            case ATTR_KEY_FLIP:
                return "ImageFlipState";
            case ATTR_KEY_WATERMARK:
                return "OsdSwitch";
            case ATTR_KEY_WDR:
                return "WDRSwitch";
            case ATTR_KEY_DISTORTION_CORRECTION:
                return "DistortionCorrection";
            case ATTR_KEY_SDCARD_STATUS:
                return "StorageStatus";
            case ATTR_FULL_COLOR:
                return "FullColorSwitch";
            case ATTR_TRACK_SWITCH:
                return "TrackSwitch";
            case ATTR_MAX_CLIENT:
                return "MaxClient";
            case ATTR_ALARM_SWITCH:
                return "AlarmSwitch";
            case ATTR_ALARM_INFO:
                return "AlarmNotifyPlan";
            case ATTR_ALARMSENSITIVITY:
                return "MotionDetectSensitivity";
            case NOBODY_DETECT:
                return "NobodyDetect";
            case PEOPLES_SWITCH:
                return "PeopleSwitch";
            case CRY_SWITCH:
                return "CrySwitch";
            case LOUD_SWITCH:
                return "LoudSwitch";
            case CRUISE_SWITCH:
                return "CruiseSwitch";
            case CRUISE_COLLECTION:
                return "CruiseCollection";
            case CRUISE_PANORAMIC:
                return "CruisePanoramic";
            case CRUISE_POINT:
                return "CruisePoint";
            case CRUISEPOINT_STAYTIME:
                return "CruisePointStayTime";
            case AL_MOTOR_POSITION:
                return "MotorPosition";
            case PANORAMA_END_MOTOR_POSITION:
                return "PanoramaEndMotorPosition";
            case IntercomAudioSample:
                return "IntercomAudioSample";
            // Listed even though close to its name: the identifier starts with a capital letter,
            // which the default branch would not produce.
            case powerSaveMode:
                return "PowerSaveMode";
            case StorageTotalCapacity:
                return "StorageTotalCapacity";
            case StorageRemainCapacity:
                return "StorageRemainCapacity";
            // ATTR_KEY_PROP has no identifier of its own; getKeys skips it so that the empty
            // string is never requested.
            case ATTR_KEY_PROP:
                return "";
            default:
                // services (getSdCardStatus, sdCardformat, ...) go by their own name
                return method.name();
        }
    }

    @Override
    public String transformGet(CameraPropertiesMethod method) {
        return "";
    }

    @Override
    public String transformSet(CameraPropertiesMethod method) {
        return "";
    }

    @Override
    public String[] getKeys() {
        // A new list is built on each call, so a caller may change the returned array without
        // affecting later calls.
        List<String> keys = new ArrayList<>();
        for (CameraPropertiesMethod method : CameraPropertiesMethod.values()) {
            // Services are actions called by name, not values to read, so they are left out, and
            // ATTR_KEY_PROP would only add an empty key.
            if (method == CameraPropertiesMethod.ATTR_KEY_PROP || isService(method)) {
                continue;
            }
            // Non-service constants that transform does not list arrive here under their enum
            // name, through the default branch.
            keys.add(transform(method));
        }
        return keys.toArray(new String[0]);
    }

    /**
     * Must name every service that transform's default branch is meant for; getKeys would request
     * a service missing here as a property.
     */
    private static boolean isService(CameraPropertiesMethod method) {
        switch (method) {
            case getSdCardStatus:
            case sdCardformat:
            case sdCardOut:
            case getSmbConfig:
            case setSmbCycle:
            case pauseSmbUpload:
            case deleteSmb:
            case clearSmbVideo:
            case changeSmbStorageDir:
                return true;
            default:
                return false;
        }
    }
}
