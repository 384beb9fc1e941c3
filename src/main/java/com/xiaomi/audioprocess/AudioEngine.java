/*
 * Connects remote audio to the local player and the local microphone to a sender, using an
 * AudioProcess for capture, playback and echo cancellation. Incoming encoded frames enter a
 * bounded queue through playAudio, and AudioDecodeThread decodes them to PCM and hands them to the
 * player. AudioEncodeSendThread pulls recorded PCM, cuts it into fixed chunks, encodes them and
 * passes them to the IAudioSender. The synchronized start and stop methods create and tear down
 * these worker threads and the headset receiver, and they record the last action in status. Both
 * workers do nothing while headSetOn is false.
 */
package com.xiaomi.audioprocess;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.veldevan.audio.AACDecodeEx;
import com.veldevan.audio.AACEncodeEx;
import com.xiaomi.aaccodec.G711;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioEngine {
    public static final String TAG = "AudioEngine";
    public AudioProcess mAudioProcess;
    /**
     * Holds at most 200 frames; playAudio fills it and the decode thread drains it, so a stalled
     * decoder makes playAudio block once 200 frames are waiting.
     */
    public LinkedBlockingQueue<SAudioFrame> mAudioFrameQueue;

    /**
     * Created only when null by a start method and set back to null after a stop; playAudio checks
     * the decode thread for null to decide whether to accept frames.
     */
    public volatile WorkThread decodeThread;
    public volatile WorkThread encodeThread;
    public IAudioSender mIAudioSender;
    // 0 停止, 1 播放, 2 对讲, 3 播放并对讲, -1 停止播放, -2 停止对讲
    public int status;
    /**
     * Read by both worker threads and written by registerMonitor and the receiver on other
     * threads, hence volatile.
     */
    public volatile boolean headSetOn;
    public BroadcastReceiver headsetReceiver = null;
    public Context mContext;

    public static String getTag() {
        return TAG;
    }

    public AudioEngine(Context context, int sampleRate, int pwdLayout) {
        // The headset receiver is registered on this application context, so unregisterMonitor
        // must use the same mContext to remove it.
        mContext = context.getApplicationContext();
        mAudioFrameQueue = new LinkedBlockingQueue<>(200);
        mAudioProcess = new AudioProcess(context);
        mAudioProcess.setDelayTime(30);
        mAudioProcess.setAudioStremType(1030);
        mAudioProcess.setAudioParams(sampleRate, pwdLayout);
    }


    public void setAudioSender(IAudioSender sender){
        mIAudioSender = sender;
    }

    /**
     * Unlike startPlay and startSpeak it does not stop first, so a thread that already exists is
     * kept and only a missing one is created.
     */
    public synchronized  void startPlayAnSpeak() {
        if (status == 3) return;
        // 启用回消处理
        enableAec();

        // Drops frames queued before playback restarts so stale audio is not played.
        mAudioFrameQueue.clear();
        mAudioProcess.startPlay();

        if (decodeThread == null) {
            decodeThread = new AudioDecodeThread();
            decodeThread.start();
        }
        mAudioProcess.startSpeaking();
        if (encodeThread == null) {
            encodeThread = new AudioEncodeSendThread();
            encodeThread.start();
        }
        registerMonitor();

        status = 3;
    }


    public synchronized  void startPlay() {
        // 仅播放，不启用录音发送，不启用回消处理
        Log.d(TAG, "startPlay: mStatus :" + status);
        if (status == 1) return;


        // status only holds the code of the last call, so this guard sees a single value: coming
        // from status 2, stopPlay sets -1, this method sets 1, and the encode thread is left
        // running.
        stopPlay(); //先停止
        mAudioFrameQueue.clear();
        mAudioProcess.startPlay();
        if (decodeThread == null) {
            decodeThread = new AudioDecodeThread();
            decodeThread.start();
        }
        registerMonitor();
        status = 1;
    }

    public synchronized  void startSpeak() {
        // 对讲麦克风使用

        Log.d(TAG, "startSpeak: mStatus :" + status);
        if (status == 2) return;
        // Same pattern as startPlay: the status-2 guard only skips a repeated startSpeak, and
        // stopSpeak sets -2 before this method sets 2.
        stopSpeak();
        mAudioProcess.startSpeaking();
        if (encodeThread == null) {
            encodeThread = new AudioEncodeSendThread();
            encodeThread.start();
        }
        registerMonitor();
        status = 2;
    }

    public synchronized  void stop() {
        Log.d(TAG, "stop mStatus begin: " + status);
        // Set first so that playAudio, which is not synchronized, starts rejecting frames before
        // the threads are torn down.
        status = 0;
        Log.d(TAG, "stop mStatus end: " + status);
        unregisterMonitor();
        // 禁用回消处理
        disableAec();
        mAudioProcess.stop();
        if (decodeThread != null) {
            // The thread is stopped through stopThreadSyn before the reference is dropped, so a
            // later start creates a new thread instead of reusing this one.
            decodeThread.stopThreadSyn();
            decodeThread = null;
        }

        if (encodeThread != null) {
            encodeThread.stopThreadSyn();
            encodeThread = null;
        }

        // Cleared last, after the decode thread is gone, so no frame is left for the next session.
        mAudioFrameQueue.clear();
    }

    public  synchronized void stopPlay() {

        // Repeated calls do nothing until a start method changes status away from -1.
        if (status == -1) return;
        mAudioProcess.stopPlay();
        Log.d(TAG, "stopPlay: mStatus :" + status);
        if (decodeThread != null) {
            decodeThread.stopThreadSyn();
            decodeThread = null;
        }
        status = -1;
    }

    public final synchronized void enableAec() {
        if (mAudioProcess != null) {
            mAudioProcess.setAecEnable(true);
        }
    }

    public final synchronized void disableAec() {
        if (mAudioProcess != null) {
            mAudioProcess.setAecEnable(false);
        }
    }
    public  synchronized void stopSpeak() {

        if (status == -2) return;

        Log.d(TAG, "stopSpeak: mStatus :" + status);
        mAudioProcess.stopSpeaking();
        if (encodeThread != null) {
            encodeThread.stopThreadSyn();
            encodeThread = null;
        }
        status = -2;
    }


    /**
     * Frames are dropped while status is 0 or no decode thread exists. The data array is queued by
     * reference, so the caller must not reuse it.
     */
    public  void playAudio(byte[] data,long timeStamp, int audioType) {
        //先判断状态，再入队等待解码播放

        if (status == 0 || decodeThread == null) return;

        SAudioFrame frame = new SAudioFrame();
        frame.data = data;
        frame.timeStamp = timeStamp;
        frame.type = audioType;
        try {
            // Blocks while the queue is full; on interrupt the frame is lost and only the stack
            // trace is printed.
            mAudioFrameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both the encoded frames still waiting here and the PCM already handed to the player.
     */
    public  void clearQueue() {
        mAudioFrameQueue.clear();
        mAudioProcess.clearPlay();
    }

    public class AudioEncodeSendThread extends WorkThread {

        public AACEncodeEx aacEncoder;
        public byte[] pcmBuffer;
        public ByteDataBuffer dataBuffer;

        public AudioEncodeSendThread(){
            super("AudioEncodeSendThread");
        }

        @Override
        public void doInitial() {
            aacEncoder = new AACEncodeEx();
            aacEncoder.initial(16000, 1, 32000);

            // Every encode call works on exactly this 2048-byte chunk, whatever size the recorded
            // frames have.
            pcmBuffer = new byte[2048];
            dataBuffer = new ByteDataBuffer();
        }

        @Override
        public void doRelease() {

            if (aacEncoder != null) {
                aacEncoder.release();
                aacEncoder = null;
            }
            pcmBuffer = null;
            dataBuffer.clear();
            dataBuffer = null;
        }

        @Override
        public int doRepeatWork() throws InterruptedException {

            // Nothing is pulled from the recorder until headSetOn is true. It is set by
            // registerMonitor, which every start method calls, and by the headset receiver.
            if (!headSetOn) {
                return 0;
            }


            AudioProcess.AudioFrame frame = mAudioProcess.pullRecordAudio();
            if (frame != null) {
                if (mIAudioSender != null) {
                    // Recorded frames are appended here, and a chunk is encoded only when take
                    // reports that pcmBuffer was filled.
                    dataBuffer.put(frame.data);
                    byte[] data = null;
                    if (dataBuffer.take(pcmBuffer)) {

                        // 1027: G711, 其他: AAC (1030)
                        if (frame.type == 1027) {

                           // The codec follows the recorded frame's type: G711 output is always
                           // sent and tagged 1027.
                           byte[] tmp = G711.encode(pcmBuffer, 0, pcmBuffer.length);
                            mIAudioSender.onSendAudio(tmp, 1027);

                        } else {
                            // Any other type goes to AAC; when the encoder returns null, for
                            // example while it is still buffering, nothing is sent for this chunk.
                            data = aacEncoder.encode(pcmBuffer, 0, pcmBuffer.length);
                            if (null != data) {

                                mIAudioSender.onSendAudio(data, 1030);
                            }
                        }

                    }
                }
            }

            return 0;
        }
    }

    public class AudioDecodeThread extends WorkThread {

        public AACDecodeEx aacDecoder;

        public byte[] buffer;

        public AudioDecodeThread() {
            super("AudioDecodeThread");
        }

        @Override
        public void doInitial() {

            // Decode output space is 10240 bytes, reused for every frame.
            buffer = new byte[1024*10];
            aacDecoder = new AACDecodeEx();
            aacDecoder.initial();
            aacDecoder.setContext(mContext);
        }

        @Override
        public void doRelease() {
            buffer = null;
            aacDecoder.release();

        }

        @Override
        public int doRepeatWork() throws InterruptedException {
            int ret;
            // Waits until playAudio queues a frame, so this thread sleeps while nothing arrives.
            SAudioFrame frame = mAudioFrameQueue.take();
            if (frame == null) {
                return 0;
            }
            // The frame has already been removed from the queue, so it is discarded rather than
            // delayed while no headset is reported.
            if (!headSetOn)return 0;
            int audioType = frame.type;

            Log.d(getTag(), "audioType: " + audioType);
            // 1027: G711, 1030: AAC
            if (audioType == 1027) {

                ret = G711.decode(frame.data,0,frame.data.length,buffer);

            }else if (audioType == 1030) {

                ret = aacDecoder.decode(frame.data, 0, frame.data.length, buffer,buffer.length);
            } else {
                Log.e(getTag(), "not found audio   codec ");
                return 0;
            }

           Log.d(getTag(),"ret " + ret + " frame.data.length " + frame.data.length);
            // A negative return from either codec drops the frame.
            if (ret < 0) {
                return 0;
            }

            if (!headSetOn)return 0;
            // Only ret bytes are copied into a new array, because buffer is overwritten by the
            // next decode.
            byte[] pcmData = new byte[ret];
            System.arraycopy(buffer, 0, pcmData, 0, pcmData.length);

            AudioProcess.AudioFrame pcmFrame = new AudioProcess.AudioFrame(pcmData, System.currentTimeMillis(), frame.type);
            if (mAudioProcess != null) {
                mAudioProcess.putPlayAudio(pcmFrame);
            }


            return 0;
        }
    }

    public void registerMonitor() {
        // Once a receiver exists this returns at once, so later start calls do not read the
        // headset state again.
        if (headsetReceiver != null) return;
        headsetReceiver = new AudioBroadcastReceiver();
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Starts from the wired state; for example a phone with no wired headset but A2DP active
        // ends with headSetOn true through the next check.
        headSetOn = audioManager.isWiredHeadsetOn();
        boolean isBluetooth = audioManager.isBluetoothA2dpOn();
        if (isBluetooth) headSetOn = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");

        // From here on, plug and Bluetooth events keep headSetOn and the audio process in step
        // until unregisterMonitor is called.
        mContext.registerReceiver(headsetReceiver, filter);
        mAudioProcess.setHeadSetOn(headSetOn);
    }

    public void unregisterMonitor() {
        if (headsetReceiver == null) return;
        // The null reset lets the next registerMonitor register a fresh receiver and read the
        // headset state again.
        mContext.unregisterReceiver(headsetReceiver);
        headsetReceiver = null;
    }

    public class AudioBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "state" extra equal to 1 turns the flag on here. The engine's own headSetOn
            // field is updated together with the audio process, so the worker threads follow it.
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                if (intent.hasExtra("state")) {
                    // A state of 0 or a missing extra leaves the flag unchanged; only the noisy
                    // broadcast clears it.
                    if (intent.getIntExtra("state", 0) == 1) {
                        //有耳机插入（有线耳机or蓝牙耳机）
                        headSetOn = true;
                        mAudioProcess.setHeadSetOn(true);
                    }
                }
            } else if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                //耳机拔出
                headSetOn = false;
                mAudioProcess.setHeadSetOn(false);
            }
        }
    }


}
