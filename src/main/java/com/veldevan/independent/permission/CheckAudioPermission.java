/*
 * Static helpers, and the class cannot be instantiated: isSpecialDevice picks out phones before
 * Android 6, and isHasPermission opens the microphone, starts recording and reads one buffer to
 * learn whether recording really works there.
 */
package com.veldevan.independent.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * On phones without runtime permissions (before Android 6) the microphone permission is always
 * reported as granted, yet the system's own permission manager may still block recording. There
 * the only sure check is to try recording a moment.
 */
public class CheckAudioPermission {

    /**
     * 8000 Hz, mono, 16-bit PCM; the same format is used for the buffer size and for the recorder,
     * and the two must match.
     */
    private static final int SAMPLE_RATE = 8000;

    private CheckAudioPermission() {
    }

    /**
     * Phones on which the granted permission says nothing (no runtime permissions).
     */
    public static boolean isSpecialDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Tries to record a few milliseconds; false when the microphone cannot be opened or gives no
     * data.
     */
    @SuppressLint("MissingPermission")
    public static boolean isHasPermission(Context context) {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported format, so recording
        // cannot work and the check fails.
        if (size <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            // size is in bytes and each 16-bit sample takes two, so size / 2 shorts fill one
            // minimum buffer; e.g. 640 bytes give 320 shorts.
            short[] buffer = new short[size / 2];
            // A blocked microphone can start yet return 0 or a negative error code from read, and
            // both count as no permission.
            return record.read(buffer, 0, buffer.length) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, the early returns included, so the microphone is always given
            // back; stop is wrapped because it throws IllegalStateException on a recorder that is
            // not initialised.
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
