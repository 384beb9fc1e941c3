package com.melvenex.cameralib.manager;

import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.device.ICameraClientMessage;
import com.melvenex.cameralib.factory.CameraClientMessageFactory;
import com.melvenex.cameralib.factory.CameraDeviceProFactory;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The camera library's entry point: per camera (by device id) one property store, one command
 * channel (client message), one set of local settings and the SD-card file managers, made on first
 * use by the factories of the model and kept for later calls.
 */
public class CameraManagerSDK {

    private static final Map<String, BaseDeviceProperties<CameraPropertiesMethod>> sProperties = new ConcurrentHashMap<>();
    private static final Map<String, ICameraClientMessage> sClientMessages = new ConcurrentHashMap<>();
    private static final Map<String, CameraLocalSettings> sLocalSettings = new ConcurrentHashMap<>();
    private static final Map<String, CameraSdcardFileManager> sSdcardFileManagers = new ConcurrentHashMap<>();
    private static final Map<String, ALCameraSdcardFileManager> sALSdcardFileManagers = new ConcurrentHashMap<>();
    private static final Map<String, LocalFileManager> sLocalFileManagers = new ConcurrentHashMap<>();
    private static final Map<String, DownloadSdCardFileManager> sDownloadSdCardFileManagers = new ConcurrentHashMap<>();
    private static final Map<String, DownloadFDSFileManager> sDownloadFDSFileManagers = new ConcurrentHashMap<>();
    private static final Map<String, com.melvenex.cameralib.mijia.manager.AlarmManager> sAlarmManagers = new ConcurrentHashMap<>();

    private static String key(DeviceInfo deviceInfo) {
        return deviceInfo.getDeviceId() + "|" + deviceInfo.getModel();
    }

    /**
     * The property store of the camera (its properties as the cloud reports them, and setting
     * them), by the camera's model.
     */
    public static BaseDeviceProperties<CameraPropertiesMethod> getCameraDeviceProperties(DeviceInfo deviceInfo) {
        String key = key(deviceInfo);
        BaseDeviceProperties<CameraPropertiesMethod> properties = sProperties.get(key);
        if (properties == null) {
            properties = new CameraDeviceProFactory().create(deviceInfo);
            sProperties.put(key, properties);
        }
        return properties;
    }

    /**
     * The command channel of the camera (pan-tilt, quality, recorded history); null for a model
     * that has none.
     */
    public static ICameraClientMessage getClientMessage(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        String key = key(deviceInfo);
        ICameraClientMessage clientMessage = sClientMessages.get(key);
        if (clientMessage == null) {
            clientMessage = new CameraClientMessageFactory().create(deviceInfo);
            if (clientMessage != null) {
                sClientMessages.put(key, clientMessage);
            }
        }
        return clientMessage;
    }

    /**
     * What the user set for this camera on this phone (quality, lens correction, tips shown),
     * kept per account.
     */
    public static CameraLocalSettings getCameraLocalSettings(DeviceInfo deviceInfo) {
        String account = AppMMKV.getInstance().getString("user_uid_key");
        String key = account + "|" + deviceInfo.getDeviceId();
        CameraLocalSettings settings = sLocalSettings.get(key);
        if (settings == null) {
            settings = new CameraLocalSettings(deviceInfo.getDeviceId(), account == null ? "" : account);
            sLocalSettings.put(key, settings);
        }
        return settings;
    }

    public static CameraSdcardFileManager getSdcardFileManager(DeviceInfo deviceInfo) {
        String key = key(deviceInfo);
        CameraSdcardFileManager manager = sSdcardFileManagers.get(key);
        if (manager == null) {
            manager = new CameraSdcardFileManager(deviceInfo);
            sSdcardFileManagers.put(key, manager);
        }
        return manager;
    }

    public static ALCameraSdcardFileManager getALSdcardFileManager(DeviceInfo deviceInfo) {
        String key = key(deviceInfo);
        ALCameraSdcardFileManager manager = sALSdcardFileManagers.get(key);
        if (manager == null) {
            manager = new ALCameraSdcardFileManager(deviceInfo);
            sALSdcardFileManagers.put(key, manager);
        }
        return manager;
    }

    /** The camera's local album (snapshots and recordings saved on the phone). */
    public static LocalFileManager getLocalFileManager(DeviceInfo deviceInfo) {
        return getLocalFileManager(deviceInfo, null);
    }

    /** An album kept under its own folder name instead of the device id (null: the camera's). */
    public static LocalFileManager getLocalFileManager(DeviceInfo deviceInfo, String dirName) {
        String key = key(deviceInfo) + "|" + (dirName == null ? "" : dirName);
        LocalFileManager manager = sLocalFileManagers.get(key);
        if (manager == null) {
            manager = new LocalFileManager(deviceInfo, dirName);
            sLocalFileManagers.put(key, manager);
        }
        return manager;
    }

    /** The camera's alarm settings and alarm list (mijia.manager.AlarmManager). */
    public static com.melvenex.cameralib.mijia.manager.AlarmManager getALAlarmManager(DeviceInfo deviceInfo) {
        String key = key(deviceInfo);
        com.melvenex.cameralib.mijia.manager.AlarmManager manager = sAlarmManagers.get(key);
        if (manager == null) {
            manager = new com.melvenex.cameralib.mijia.manager.AlarmManager(deviceInfo);
            sAlarmManagers.put(key, manager);
        }
        return manager;
    }

    /** Downloads of SD-card recordings into the camera's album. */
    public static DownloadSdCardFileManager getDownloadSdCardFileManager(DeviceInfo deviceInfo) {
        String key = key(deviceInfo);
        DownloadSdCardFileManager manager = sDownloadSdCardFileManagers.get(key);
        if (manager == null) {
            manager = new DownloadSdCardFileManager(deviceInfo);
            sDownloadSdCardFileManagers.put(key, manager);
        }
        return manager;
    }

    /** Downloads of cloud-stored alarm videos into the camera's album. */
    public static DownloadFDSFileManager getDownloadFDSFileManager(DeviceInfo deviceInfo) {
        String key = key(deviceInfo);
        DownloadFDSFileManager manager = sDownloadFDSFileManagers.get(key);
        if (manager == null) {
            manager = new DownloadFDSFileManager(deviceInfo);
            sDownloadFDSFileManagers.put(key, manager);
        }
        return manager;
    }
}
