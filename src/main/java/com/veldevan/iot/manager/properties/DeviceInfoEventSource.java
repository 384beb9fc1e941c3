/*
 * Wraps java.beans.PropertyChangeSupport for one device ID, so listeners can be told of online,
 * nickname and PIN-code flag changes. Changes are sent out through firePropertyChange.
 * parseDevicePropertyChangeEvent applies such an event to a DeviceInfo with the same ID and pushes
 * the updated object to the device manager.
 */
package com.veldevan.iot.manager.properties;

import android.text.TextUtils;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.ILIotKit;
import com.fentaria.loglib.Ilog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DeviceInfoEventSource {

    public static final String PROPERTY_KEY_IS_ONLINE = "isOnline";
    public static final String PROPERTY_KEY_NICKNAME = "nickName";
    public static final String PROPERTY_KEY_PIN_CODE = "isSetPinCode";

    private static final String TAG = "DeviceInfoEventSource";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final String did;


    public DeviceInfoEventSource(String did) {
        this.did = did;
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }


    /**
     * PropertyChangeSupport drops events whose old and new values are equal, so firing isOnline
     * from false to false notifies no one.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue){
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Equal non-null old and new values are dropped here too; an event with null on either side is
     * always delivered.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * The event is ignored when deviceInfo is null or belongs to another device. The new value is
     * cast by property name: isOnline and isSetPinCode events must carry a Boolean and nickName a
     * String, or a ClassCastException is thrown. An unknown property name changes nothing, but the
     * DeviceInfo is still logged and passed to updateDev.
     */
    public void parseDevicePropertyChangeEvent(PropertyChangeEvent evt, DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (!TextUtils.equals(deviceInfo.getDeviceId(), did)) {
            return;
        }
        String propertyName = evt.getPropertyName();
        switch (propertyName) {
            case PROPERTY_KEY_IS_ONLINE:
                deviceInfo.setOnline((Boolean) evt.getNewValue());
                break;
            case PROPERTY_KEY_NICKNAME:
                deviceInfo.setNickName((String) evt.getNewValue());
                break;
            case PROPERTY_KEY_PIN_CODE:
                deviceInfo.setSetPinCode((Boolean) evt.getNewValue());
                break;
        }
        Ilog.i(TAG, " parseDevicePropertyChangeEvent: deviceInfo " + deviceInfo.toString());
        ILIotKit.getDeviceManager().updateDev(deviceInfo);
    }


    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }
}
