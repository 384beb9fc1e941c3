/*
 * Converts a camera's alarm settings between a property answer and a fixed five-entry array. parse
 * chooses the reading by the answer's shape, and parseFromJSONArray accepts several encodings of
 * the switch. toJSONArray always writes the switch as on / off, so a config read from an older
 * device is saved in that form.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's alarm settings as kept in its "alarm info" cloud property (a JSON array):
 * [switch, sensitivity, start time "HH:mm", end time "HH:mm", interval minutes]. The switch is
 * stored as "on" / "off" (older devices: true / false or 1 / 0).
 */
public class AlarmConfig {

    public boolean alarmSwitch;
    public int sensitivity;
    /**
     * These are the defaults when the array lacks an entry: the whole day and a 3-minute interval,
     * with the switch off and sensitivity 0.
     */
    public String startTime = "00:00";
    public String endTime = "23:59";
    public int interval = 3;

    public AlarmConfig() {
    }

    /**
     * Reads a property answer: a camera that answers with a "result" array (the alarm info
     * property), or a thing-model camera, whose answer holds every property as {"value": ...} and
     * the switch as AlarmSwitch (1 on, 0 off).
     */
    public static AlarmConfig parse(JSONObject answer) {
        // A null answer takes the array path with a null array and so gives all defaults.
        if (answer == null || answer.has("result")) {
            return parseFromJSONArray(answer == null ? null : answer.optJSONArray("result"));
        }
        AlarmConfig config = new AlarmConfig();
        JSONObject sw = answer.optJSONObject("AlarmSwitch");
        // Only the switch is read from a thing-model answer, and the schedule fields keep their
        // defaults. A value of 1 means on; any other value or a missing AlarmSwitch means off.
        config.alarmSwitch = sw != null && "1".equals(sw.optString("value"));
        return config;
    }

    /** Reads the property array; missing entries keep their defaults, a null array gives defaults. */
    public static AlarmConfig parseFromJSONArray(JSONArray array) {
        AlarmConfig config = new AlarmConfig();
        if (array == null) {
            return config;
        }
        Object sw = array.opt(0);
        // Example switches: true, 1, 5, "on", "ON", "true" and "1" give on; false, 0, "off" and
        // any other text give off; a missing entry keeps off.
        if (sw instanceof Boolean) {
            config.alarmSwitch = (Boolean) sw;
        } else if (sw instanceof Number) {
            config.alarmSwitch = ((Number) sw).intValue() != 0;
        } else if (sw != null) {
            String s = String.valueOf(sw);
            config.alarmSwitch = "on".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        config.sensitivity = array.optInt(1, config.sensitivity);
        config.startTime = array.optString(2, config.startTime);
        config.endTime = array.optString(3, config.endTime);
        config.interval = array.optInt(4, config.interval);
        return config;
    }

    /** The property array for setting the cloud property. */
    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        array.put(alarmSwitch ? "on" : "off");
        array.put(sensitivity);
        array.put(startTime);
        array.put(endTime);
        array.put(interval);
        return array;
    }

    @Override
    public String toString() {
        return toJSONArray().toString();
    }
}
