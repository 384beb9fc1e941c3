/*
 * Device plugin activity that links one attached device to the React Native JS side. attach must
 * supply the device before onCreateDelegate, which registers an event-channel listener, a
 * properties-channel listener and a global property-change listener, then pushes the full device
 * info map to JS as onInfoChange. Incoming messages are turned into maps or strings and emitted as
 * onInfoChange, onPropertiesChange or deviceEventChangeListener events, and are dropped while no
 * React context exists. onDestroy removes the same listener instances.
 */
package com.veldevan.rn.core;

import android.util.Log;

import com.veldevan.base.IPlugBaseActivity;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.iot.event.EventChannelManager;
import com.veldevan.comm.iot.properties.PropertiesChannelManager;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.independent.iot.api.DeviceInfoChangeManager;
import com.veldevan.rn.core.iotkit.module.IMIDeviceModule;
import com.veldevan.rn.core.updatekit.ImiRNManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ReactNativePluginActivity extends ReactNativeBaseActivity implements IPlugBaseActivity {

    public final static String EVENT_PROP_KEY = "key";
    public final static String EVENT_PROP_VALUE = "value";


    /**
     * Set by attach; while it is null, the channel listeners are not registered and property
     * changes are ignored.
     */
    public DeviceInfo mDeviceInfo;

    @Override
    public void attach(DeviceInfo mDeviceInfo) {
        this.mDeviceInfo = mDeviceInfo;
    }

    @Override
    public void onCreateDelegate() {
        super.onCreateDelegate();
        addDevEventListener();
        addPropertyChangeListener();
        addPDevInfoListener();
        // Sends the whole device state once at start, so JS gets a full snapshot in addition to
        // the later per-property updates.
        notifyDeviceInfoChange(Arguments.makeNativeMap(IMIDeviceModule.createDeviceInfoMap(mDeviceInfo)));
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, which schedules the ReactNativeHost clear; the listeners are
        // then removed so no further messages are emitted.
        super.onDestroy();
        removeDevEventListener();
        removePropertyChangeListener();
        removeDevInfoListener();
    }

    /**
     * Kept as a final field so the exact instance registered in onCreateDelegate is the one
     * removed in onDestroy; the same holds for the other two listeners.
     */
    private final PropertyChangeListener mPropertyChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (mDeviceInfo == null) {
                return;
            }
            // Applies the change to mDeviceInfo first, keeping the native copy in step with what
            // JS is told.
            DeviceInfoChangeManager.getInstance().parseDevicePropertyChangeEvent(event, mDeviceInfo);

            String propertyName = event.getPropertyName();
            Object newValue = event.getNewValue();
            WritableMap map = Arguments.createMap();
            map.putString(EVENT_PROP_KEY, propertyName);
            // String, Integer and Boolean keep their JS type; anything else is stringified, e.g. a
            // Long 5 becomes "5" and null becomes "null".
            if(newValue instanceof String){
                map.putString(EVENT_PROP_VALUE, (String) newValue);
            }else if(newValue instanceof Integer){
                map.putInt(EVENT_PROP_VALUE, (Integer) newValue);
            }else if(newValue instanceof Boolean){
                map.putBoolean(EVENT_PROP_VALUE, (Boolean) newValue);
            }else{
                map.putString(EVENT_PROP_VALUE, String.valueOf(newValue));
            }
            notifyDeviceInfoChange(map);
        }
    };

    private void notifyDeviceInfoChange(WritableMap map) {
        Log.d(TAG, "notifyDeviceInfoChange: " + ImiRNManager.getSingleton().getReactNativeHost(getApplication()));
        ReactInstanceManager mReactInstanceManager = ImiRNManager.getSingleton().getReactNativeHost(getApplication()).getReactInstanceManager();
        Log.d(TAG, "notifyDeviceInfoChange: mReactInstanceManager" + mReactInstanceManager);
        // Without a current React context, meaning the JS instance is not running, the update is
        // dropped rather than queued.
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        Log.d(TAG, "notifyDeviceInfoChange: currentReactContext" + reactContext);
        if (reactContext == null) {
            return;
        }
        Ilog.i("IMIDevice", " propertyChange propertyName " + map.toString());
        ReactNativeDataUtils.emit(reactContext, "onInfoChange", map);
    }

    private void addPropertyChangeListener() {
        DeviceInfoChangeManager.getInstance().addPropertyChangeListener(mPropertyChangeListener);
    }

    private void removePropertyChangeListener() {
        DeviceInfoChangeManager.getInstance().removePropertyChangeListener(mPropertyChangeListener);
    }

    private final PropertiesChannelManager.IPropertiesMsgListener devMsgListener = new PropertiesChannelManager.IPropertiesMsgListener() {

        @Override
        public void onCommand(String deviceId, Object topicMsg) {
            ReactContext reactContext = ImiRNManager.getSingleton().getReactNativeHost(getApplication()).getReactInstanceManager().getCurrentReactContext();
            if (reactContext == null) {
                return;
            }
            WritableMap map = Arguments.createMap();
            // The device id itself is the map key and the message's String.valueOf form is its
            // value, giving one entry per message.
            map.putString(deviceId, String.valueOf(topicMsg));
            Ilog.i("IMIProperties", " onCommand topicMap " + map.toString());
            ReactNativeDataUtils.emit(reactContext, "onPropertiesChange", map);
        }
    };

    private void addPDevInfoListener() {
        if (mDeviceInfo == null) {
            return;
        }
        // Looks up the properties channel for this device id; removeDevInfoListener looks it up by
        // the same id to unregister.
        ImiSDKManager.getInstance().getPropertiesChannelManager(mDeviceInfo.getDeviceId()).registerListener(devMsgListener);
    }


    private void removeDevInfoListener() {
        if (mDeviceInfo == null) {
            return;
        }
        ImiSDKManager.getInstance().getPropertiesChannelManager(mDeviceInfo.getDeviceId()).unRegisterListener(devMsgListener);
    }

    private final EventChannelManager.IEventsMsgListener mIEventsMsgListener = new EventChannelManager.IEventsMsgListener() {

        @Override
        public void onCommand(String deviceId, String event, Object data) {
            Ilog.i("IMIDevice", " onCommand data " + data.toString());
            ReactContext reactContext = ImiRNManager.getSingleton().getReactNativeHost(getApplication()).getReactInstanceManager().getCurrentReactContext();
            if (reactContext == null) {
                return;
            }

            // Unlike the other listeners, the payload is the event data's toString, sent as a
            // plain string rather than a map; deviceId and event are not included.
            ReactNativeDataUtils.emit(reactContext, "deviceEventChangeListener", data.toString());
        }
    };

    private void addDevEventListener() {
        if (mDeviceInfo == null) {
            return;
        }
        ImiSDKManager.getInstance().getEventsChannelManager(mDeviceInfo.getDeviceId()).registerListener(mIEventsMsgListener);
    }

    private void removeDevEventListener() {
        if (mDeviceInfo == null) {
            return;
        }
        ImiSDKManager.getInstance().getEventsChannelManager(mDeviceInfo.getDeviceId()).unRegisterListener(mIEventsMsgListener);
    }
}
