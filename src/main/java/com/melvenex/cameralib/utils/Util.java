package com.melvenex.cameralib.utils;

import android.content.res.Resources;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.sdcard.wapper.ISDCardCode;
import com.melvenex.cameralib.ui.sdcard.wapper.SDCardCodeFactory;

/**
 * Texts of camera settings pages: the SD-card status label of a model's status code and the NAS
 * (SMB) upload cycle label.
 */
public class Util {

    /** SMB upload cycles, in seconds. */
    public static final int SMB_CYCLE_DAY = 86400;
    public static final int SMB_CYCLE_WEEK = 604800;
    public static final int SMB_CYCLE_MONTH = 2592000;

    private Util() {
    }

    /** The label of SD-card status {@code status} as model {@code model} reports it. */
    public static String getSdCardStatus(Resources res, int status, String model) {
        ISDCardCode code = SDCardCodeFactory.create(model);
        if (status == code.stateNormal()) {
            return res.getString(R.string.sdcard_status_normal);
        } else if (status == code.stateNo()) {
            return res.getString(R.string.sdcard_no);
        } else if (status == code.stateNeedFormat()) {
            return res.getString(R.string.sdcard_status_need_format);
        } else if (status == code.stateForming()) {
            return res.getString(R.string.sdcard_formating);
        } else if (status == code.stateOut()) {
            return res.getString(R.string.sdcard_out);
        } else if (status == code.stateFull()) {
            return res.getString(R.string.sdcard_error_full);
        }
        return res.getString(R.string.sdcard_error);
    }

    /** The label of an SMB upload cycle given in seconds (0 or unknown: none). */
    public static String getSmbCycle(Resources res, int cycleSeconds) {
        if (cycleSeconds == SMB_CYCLE_DAY) {
            return res.getString(R.string.smb_time_oneday_string);
        } else if (cycleSeconds == SMB_CYCLE_WEEK) {
            return res.getString(R.string.smb_time_oneweek_string);
        } else if (cycleSeconds == SMB_CYCLE_MONTH || cycleSeconds == 252000) {
            return res.getString(R.string.smb_time_onemonth_string);
        }
        return res.getString(R.string.smb_time_none_string);
    }
}
