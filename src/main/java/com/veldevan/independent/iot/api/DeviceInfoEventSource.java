/*
 * Broadcasts device property changes to registered listeners through PropertyChangeSupport and
 * applies a change event back onto a DeviceInfo. parseDevicePropertyChangeEvent copies the event's
 * new value into the matching field by property name. It then logs the device and writes it into
 * the shared device list through updateDev. The three property keys tie the two sides together.
 */
package com.veldevan.independent.iot.api;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DeviceInfoEventSource {

    private static final String TAG = "DeviceInfoEventSource";

    public static final String PROPERTY_KEY_IS_ONLINE = "isOnline";
    public static final String PROPERTY_KEY_PIN_CODE = "isSetPinCode";
    public static final String PROPERTY_KEY_NICKNAME = "nickName";

    /**
     * Created with this object as the source, so every event reports this source.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener){
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener){
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport drops the event when old and new are equal, so firing true over true
     * reaches no listener.
     */
    public void firePropertyChange(String propertyName,boolean oldValue,boolean newValue){
        changeSupport.firePropertyChange(propertyName,oldValue,newValue);
    }

    /**
     * Delivered unless both values are non-null and equal; a null on either side always fires.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue){
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void parseDevicePropertyChangeEvent(PropertyChangeEvent evt, DeviceInfo deviceInfo) {
        // A null device ends the call before the event is read or the list is touched.
        if(null == deviceInfo) {
            return;
        }
        String propertyName = evt.getPropertyName();
        // An unknown property name matches no case; the device is still logged and written back
        // unchanged.
        switch (propertyName){
            case PROPERTY_KEY_IS_ONLINE:
                // The new value is cast to Boolean, so producers must fire a Boolean or boolean
                // for this key.
                deviceInfo.setOnline((Boolean)evt.getNewValue());
                break;
            case PROPERTY_KEY_PIN_CODE:
                deviceInfo.setSetPinCode((Boolean)evt.getNewValue());
                break;
            case PROPERTY_KEY_NICKNAME:
                deviceInfo.setNickName((String)evt.getNewValue());
                break;
        }
        Ilog.i(TAG," parseDevicePropertyChangeEvent: deviceInfo "+deviceInfo.toString());
        // Runs for every non-null device, whether or not a field changed.
        IndependentHelper.getCommDeviceList().updateDev(deviceInfo);
    }

}
