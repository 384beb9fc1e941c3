// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: talk captures the phone's microphone with AudioRecord
// and hands the PCM (after the app's voice change) to the device's stream stand-in in LVStreamHub.
package com.aliyun.iotx.linkvisual.media.liveintercom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.LVStreamHub;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomVoiceChangeListener;

/**
 * Talk to a camera: records the phone's microphone and sends the PCM to the device's stream.
 */
public class LVLiveIntercom {

    private final Context context;
    private final AudioParams params;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile ILVLiveIntercomListener listener;
    private volatile ILVLiveIntercomVoiceChangeListener voiceChangeListener;
    private volatile boolean externalVoiceChange;
    private volatile boolean muted;
    private volatile boolean running;
    private LVLiveIntercomMode mode = LVLiveIntercomMode.DoubleTalkWithLive;
    private int gainLevel = 1;
    private Thread worker;

    public LVLiveIntercom(Context context, AudioParams params) {
        this.context = context;
        this.params = params;
    }

    public void setLiveIntercomListener(ILVLiveIntercomListener listener) {
        this.listener = listener;
    }

    public boolean setUseExternalVoiceChange(boolean use, ILVLiveIntercomVoiceChangeListener listener) {
        this.externalVoiceChange = use;
        this.voiceChangeListener = listener;
        return true;
    }

    public void setLiveIntercomMode(LVLiveIntercomMode mode) {
        this.mode = mode;
    }

    public void setGainLevel(int level) {
        this.gainLevel = Math.max(1, level);
    }

    /** Mutes the device's audio the phone plays during talk (this stand-in plays none); the microphone still sends. */
    public void mute(boolean mute) {
        this.muted = mute;
    }

    public synchronized void start(String iotId) {
        if (running) return;
        LVStreamHub.StreamSource device = LVStreamHub.open(iotId, null);
        if (device == null) {
            post(l -> l.onError(new LVLiveIntercomError(LVLiveIntercomError.ERROR_DEVICE, 1001, "device offline")));
            return;
        }
        running = true;
        worker = new Thread(() -> talk(device), "LVLiveIntercom");
        worker.setDaemon(true);
        worker.start();
    }

    @SuppressLint("MissingPermission")
    private void talk(LVStreamHub.StreamSource device) {
        int channelConfig = params.mChannelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(params.mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        int frameBytes = params.mSampleRate / 50 * 2 * params.mChannelCount;
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, params.mSampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, frameBytes * 4));
            record.startRecording();
        } catch (Exception e) {
            running = false;
            device.close();
            post(l -> l.onError(new LVLiveIntercomError(LVLiveIntercomError.ERROR_RECORD, 0, "record failed: " + e)));
            return;
        }
        post(ILVLiveIntercomListener::onRecorderStart);
        post(ILVLiveIntercomListener::onTalkReady);
        byte[] buffer = new byte[frameBytes];
        try {
            while (running) {
                int n = record.read(buffer, 0, buffer.length);
                if (n <= 0) {
                    Thread.sleep(20);
                    continue;
                }
                applyGain(buffer, n);
                ILVLiveIntercomVoiceChangeListener vc = voiceChangeListener;
                // the app's voice changer answers false while it has no changed frame ready: nothing is sent then
                if (!externalVoiceChange || vc == null || vc.onAudioData(buffer, n)) {
                    device.onTalkAudio(buffer, n);
                }
                final int db = level(buffer, n);
                post(l -> l.onRecorderVolume(db));
            }
        } catch (InterruptedException ignored) {
        } finally {
            record.stop();
            record.release();
            device.close();
            post(ILVLiveIntercomListener::onRecorderEnd);
        }
    }

    private void applyGain(byte[] pcm, int n) {
        if (gainLevel <= 1) return;
        for (int i = 0; i + 1 < n; i += 2) {
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) * gainLevel;
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
        }
    }

    private static int level(byte[] pcm, int n) {
        double sum = 0;
        int count = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sum += (double) s * s;
            count++;
        }
        if (count == 0 || sum == 0) return 0;
        return (int) (10 * Math.log10(sum / count));
    }

    private interface Call {
        void run(ILVLiveIntercomListener l);
    }

    private void post(Call call) {
        main.post(() -> {
            ILVLiveIntercomListener l = listener;
            if (l != null) call.run(l);
        });
    }

    public synchronized void stop() {
        running = false;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    public void release() {
        stop();
        listener = null;
        voiceChangeListener = null;
    }
}
