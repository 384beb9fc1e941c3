/*
 * Keeps per-camera, per-account settings in a private SharedPreferences file whose name is the
 * account followed by the serial number. The constructor loads each value once into fields. Most
 * getters return those cached fields, but the privacy and housekeeping flags are read from the
 * file on every call. Setters for cached values write only when the value differs, which keeps
 * field and file in step; apply() saves without blocking the caller.
 */
package com.melvenex.cameralib.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldevan.common.application.BaseApp;

public class CameraLocalSettings {

    private SharedPreferences mSharedPreferences;

    private boolean mCorrectLensDistort = false;
    private int mRotation ;
    private boolean mAudioMute;
    private int mVideoQuality;
    private boolean mOnlyWifi;
    private boolean isShowPrivacy;
    private boolean isShowHouseKeeping;
    /**
     * Absent keys take defaults: lens correction, Wi-Fi-only and both show flags start true,
     * rotation 0, quality 2, mute false. For example, account "a" with sn "1" uses file "a1".
     */
    public CameraLocalSettings(String sn, String account) {
        mSharedPreferences = BaseApp.getContext().getSharedPreferences(account + sn, Context.MODE_PRIVATE);
        mCorrectLensDistort = mSharedPreferences.getBoolean("correct_lens_distort", true);
        mRotation = mSharedPreferences.getInt("rotation", 0);
        mAudioMute = mSharedPreferences.getBoolean("audio_mute", false);
        mVideoQuality = mSharedPreferences.getInt("video_quality", 2);
        mOnlyWifi = mSharedPreferences.getBoolean(ATTR_WIFI, true);
        isShowPrivacy = mSharedPreferences.getBoolean("key_privacy",true);
        isShowHouseKeeping = mSharedPreferences.getBoolean("key_housekeeping",true);
    }

    /**
     * Only the file is emptied; cached fields keep their loaded values until a new instance reads
     * the defaults again.
     */
    public void clearAll() {
        mSharedPreferences.edit().clear().apply();
    }

    private static final String ATTR_WIFI = "only_wifi";

    public boolean getOnlyWifi() {
        return mOnlyWifi;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getVideoQuality() {
        return mVideoQuality;
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    public boolean isCorrectLensDistort() {
        return mCorrectLensDistort;
    }

    /**
     * Reads the file, not the field, so a value from setShowHouseKeeping is seen at once.
     */
    public boolean isShowHouseKeeping() {
        return mSharedPreferences.getBoolean("key_housekeeping",true);
    }

    public boolean isShowPrivacy() {
        return mSharedPreferences.getBoolean("key_privacy",true);
    }


    public void setAudioMute(boolean audioMute) {
        if (mAudioMute != audioMute) {
            mAudioMute = audioMute;
            mSharedPreferences.edit().putBoolean("audio_mute", mAudioMute).apply();
        }
    }

    public void setCorrectLensDistort(boolean correctLensDistort) {
        if (mCorrectLensDistort != correctLensDistort) {
            mCorrectLensDistort = correctLensDistort;
            mSharedPreferences.edit().putBoolean("correct_lens_distort", mCorrectLensDistort).apply();
        }
    }

    public void setOnlyWifi(boolean onlyWifi) {
        if (mOnlyWifi != onlyWifi) {
            mOnlyWifi = onlyWifi;
            mSharedPreferences.edit().putBoolean(ATTR_WIFI, mOnlyWifi).apply();
        }
    }

    public void setRotation(int rotation) {
        if (rotation != mRotation) {
            mRotation = rotation;
            mSharedPreferences.edit().putInt("rotation", mRotation).apply();
        }
    }
    /**
     * Writes on every call with no change check, and leaves the cached field as loaded.
     */
    public void setShowHouseKeeping( boolean isShowHouseKeeping) {
        mSharedPreferences.edit().putBoolean("key_housekeeping",isShowHouseKeeping).apply();
    }
    public void setShowPrivacy( boolean isShowPrivacy) {
        mSharedPreferences.edit().putBoolean("key_privacy",isShowPrivacy).apply();
    }
    /**
     * Any int is stored as given; no range is enforced here.
     */
    public void setVideoQuality(int videoQuality) {
        if (mVideoQuality != videoQuality) {
            mVideoQuality = videoQuality;
            mSharedPreferences.edit().putInt("video_quality", mVideoQuality).apply();
        }
    }
}
