/*
 * Holds one alarm type code and its selected flag; the adapter reads both and writes the flag
 * back.
 */
package com.melvenex.cameralib.alibaba.ui.alarm.adapter.bean;

public class AlarmTypeItemBean {

    private int alarmType;
    /**
     * True unless the two-argument constructor says otherwise.
     */
    private boolean isSelect = true;

    public AlarmTypeItemBean(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public AlarmTypeItemBean(int alarmType, boolean isSelect) {
        this.alarmType = alarmType;
        this.isSelect = isSelect;
    }
}
