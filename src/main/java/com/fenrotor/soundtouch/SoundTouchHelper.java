/*
 * Routes incoming audio frames into a ByteDataBuffer, either passing the bytes through unchanged
 * or, when the pitch switch is on, feeding them to the shared SoundTouch instance and collecting
 * its processed output. A single instance is obtained through getInstance. init should run before
 * frames arrive so that the receive buffer and the SIMPLE_SIZE threshold match the sample rate.
 * setChangeSwitch and setPitchSemiTones change behaviour between frames.
 */
package com.fenrotor.soundtouch;

import android.util.Log;

import com.xiaomi.audioprocess.ByteDataBuffer;

public class SoundTouchHelper {

    public static final String TAG = SoundTouchHelper.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile SoundTouchHelper instance;

    public SoundTouch soundTouch;

    public boolean biansheng;

    public int SIMPLE_SIZE = 640;
    public int bufferSize = 2048;
    public byte[] buffer = new byte[2048];

    public SoundTouchHelper() {
        soundTouch = SoundTouch.getInstance();
    }

    public static SoundTouchHelper getInstance() {
        if (instance == null) {
            synchronized (SoundTouchHelper.class) {
                if (instance == null) {
                    instance = new SoundTouchHelper();
                }
            }
        }
        return instance;
    }

    public ByteDataBuffer engineSoundTouch(ByteDataBuffer byteDataBuffer, AudioFrame audioFrame) {
        // Output is appended to the caller's buffer. Once its total reaches SIMPLE_SIZE the method
        // returns at once, so any processed samples still held inside SoundTouch are collected on
        // a later call.
        if (biansheng) {
            soundTouch.putSamples(audioFrame.data, audioFrame.data.length);
            Log.d(TAG, "soundTouch put :" + audioFrame.data.length);
            while (true) {
                // Drains processed output in chunks of at most bufferSize bytes until
                // receiveSamples yields nothing.
                int len = soundTouch.receiveSamples(buffer, bufferSize);
                if (len > 0) {
                    Log.d(TAG, "soundTouch read:" + len);
                    // Copied because buffer is reused by the next receive.
                    byte[] temp = new byte[len];
                    System.arraycopy(buffer, 0, temp, 0, len);
                    byteDataBuffer.put(temp);
                    Log.d(TAG, "byteDataBuffer.totalLen:" + byteDataBuffer.totalLen);
                    if (byteDataBuffer.totalLen >= SIMPLE_SIZE) {
                        Log.d(TAG, "onEngined...");
                        return byteDataBuffer;
                    }

                }
                if (len <= 0) {
                    break;
                }
            }
        } else {
            byteDataBuffer.put(audioFrame.data);
            Log.d(TAG, "byteDataBuffer.totalLen:" + byteDataBuffer.totalLen);
            if (byteDataBuffer.totalLen >= SIMPLE_SIZE) {
                Log.d(TAG, "onEngined...");
            }
        }
        return byteDataBuffer;
    }

    public boolean getBiansheng() {
        return biansheng;
    }

    public void init(int channel, int rate) {
        Log.d(TAG, "init channel=" + channel + " rate=" + rate);
        soundTouch.setChannels(channel);
        soundTouch.setSampleRate(rate);
        // For example, rate 8000 gives a 640-byte threshold and a 1280-byte receive buffer, while
        // any other rate, such as 16000, gives 2048 and 4096.
        SIMPLE_SIZE = rate == 8000 ? 640 : 2048;
        bufferSize = SIMPLE_SIZE * 2;
        buffer = new byte[bufferSize];
        Log.d(TAG, "init SIMPLE_SIZE=" + SIMPLE_SIZE);
    }

    public void setChangeSwitch(boolean enable) {
        biansheng = enable;
    }

    public void setPitchSemiTones(int PitchSemiTones) {
        soundTouch.setPitchSemiTones(PitchSemiTones);
    }

    public final void notifyEngined(OnEnginedCallBack onEnginedCallBack) {
        if (onEnginedCallBack != null) {
            onEnginedCallBack.onEngined();
        }
    }

    public interface OnEnginedCallBack {
        void onEngined();
    }

    public static class AudioFrame {

        public byte[] data;

        public int type;

        public AudioFrame(byte[] buffer, int type) {
            this.data = buffer;
            this.type = type;
        }
    }

}
