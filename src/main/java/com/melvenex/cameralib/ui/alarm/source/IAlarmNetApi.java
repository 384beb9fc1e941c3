/*
 * Declares the cloud calls for one camera's alarm push settings, and every result comes back
 * through an ImiCallback, not a return value. The readers return the overall switch and schedule,
 * the only-people state and the per-type push switches as EventPushSwitchState values. The writers
 * set the people-detection push or one type's push at a time.
 */
package com.melvenex.cameralib.ui.alarm.source;

import com.veldevan.comm.request.ImiCallback;

import java.util.List;

import org.json.JSONArray;

/**
 * Alarm (event push) settings of one camera, as the cloud keeps them. IMIAlarmApiImpl talks to
 * the IMI server, ALAlarmApiImpl to the Aliyun device notice list. Event types are the local
 * codes 1 (movement), 3 (people), 10 (sound / long event) and 11 (cry).
 */
public interface IAlarmNetApi {

    /** Overall alarm switch and its schedule. */
    void getAlarmSwitchStatus(ImiCallback<AlarmSwitchResult> callback);

    /** "Only people" detection state for the given device ids. */
    void getOnlyPeopleStatus(JSONArray deviceIdJsonArray, ImiCallback<DetectionResult> callback);

    /** Push switch of every known event type. */
    void getAllEventPushSwitch(ImiCallback<List<EventPushSwitchState>> callback);

    /**
     * Turns the people-detection push on or off; the callback is typed to String.
     */
    void setPeopleDetectionPushSwitch(boolean isOpen, ImiCallback<String> callback);

    /** Turns the push of one event type on or off. */
    void setEventPushSwitch(int type, boolean isOpen, ImiCallback callback);

    /** Push switch of one event type. */
    class EventPushSwitchState {
        /**
         * Both fields are final, so a state can't change once built.
         */
        private final int type;
        private final boolean open;

        public EventPushSwitchState(int type, boolean open) {
            this.type = type;
            this.open = open;
        }

        public int getType() {
            return type;
        }

        public boolean isOpen() {
            return open;
        }

        @Override
        public String toString() {
            return "EventPushSwitchState{type=" + type + ", open=" + open + '}';
        }
    }
}
