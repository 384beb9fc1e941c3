/*
 * Captures microphone audio on one worker thread and plays queued audio on another, with optional
 * echo cancellation, noise suppression and gain control. The record thread reads 10 ms chunks of
 * 16-bit mono PCM, updates a loudness value, optionally runs each chunk through
 * mProcessJni.ProcessStream, and queues frames for pullRecordAudio. The play thread takes frames
 * queued by putPlayAudio, regroups them into fixed-size chunks, writes them to an AudioTrack, and
 * passes each written chunk to AnalyzeReverseStream when AEC is on. setAudioParams must run before
 * either thread starts, because all buffer sizes come from it. mAecReady lets the player wait for
 * the recorder's audio session id so both use the same session.
 */
package com.xiaomi.audioprocess;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.ConditionVariable;
import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioProcess {

    public static final String TAG = "AudioProcess";

    /**
     * Chunk length in milliseconds; setAudioParams uses it to turn a sample rate into bytes per
     * chunk.
     */
    public static final int FRAME_MS = 10;
    public static final int AAC_FRAME_SIZE = 2048;

    /**
     * Passed as the delay argument to ProcessStream for every captured frame.
     */
    public int mDelayTime = 50;

    public int mRecordSampleRate;
    public int mPlaySampleRate;

    /**
     * Bytes in one FRAME_MS chunk of 16-bit mono audio, set only by setAudioParams.
     */
    public int mRecordSampleSize;
    public int mPlaySampleSize;

    /**
     * Written by the record thread on every read and read through getVolume from other threads,
     * hence volatile.
     */
    public volatile int volume = 0;

    /**
     * Gates three things: attaching hardware effects in initialRecorder, the player's wait on
     * mAecReady, and feeding played audio to AnalyzeReverseStream.
     */
    public boolean mAecEnabled = false;
    /**
     * Set from AudioUtils in setAecEnable and cleared by releaseEffects or by a failed enable in
     * initHardInAec; only isHardAec reads it here.
     */
    public boolean mHardAecEnabled;

    /**
     * Set by startPlay. The recorder attaches hardware effects, and the player waits for them,
     * only while this and mAecEnabled are both true.
     */
    public boolean mPlaying=false;

    public AudioRecordThread mRecordThread;
    public AudioPlayThread mPlayThread;

    /**
     * When true and a native processor exists, an unprocessed copy of each captured frame also
     * goes to mRecordCacheQueue.
     */
    public boolean mCacheRecordEnabled = false;

    /**
     * Speakerphone is switched on only while this is false.
     */
    public volatile boolean mIsEarphoneOn = false;

    public AcousticEchoCanceler mAcousticEchoCanceler = null;
    public NoiseSuppressor mNoiseSuppressor = null;
    public AutomaticGainControl mAutomaticGainControl = null;
    public AudioProcessJni mProcessJni;

    /**
     * Opened by the recorder once its session id is known and effects are attached. initTrack
     * blocks on it for up to 1500 ms, and stop() closes it so the next session waits again.
     */
    public ConditionVariable mAecReady=new ConditionVariable();
    /**
     * Record session id; when positive, the AudioTrack is built on the same session.
     */
    public int mAudioSessionId;

    public AudioManager mAudioManager;

    public AudioProcessJni.Build mBuilder = new AudioProcessJni.Build();

    /**
     * Each queue holds at most 30 frames: put blocks when the queue is full and add throws.
     */
    public LinkedBlockingQueue<AudioFrame> mPlayQueue = new LinkedBlockingQueue<>(30);
    public LinkedBlockingQueue<AudioFrame> mRecordQueue = new LinkedBlockingQueue<>(30);
    public LinkedBlockingQueue<AudioFrame> mRecordCacheQueue = new LinkedBlockingQueue<>(30);

    /**
     * Captured frames are tagged 1027 when this equals 1027, otherwise 1030.
     */
    public int streamType = 1027;

    public AudioProcess(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);

    }

    /**
     * Reads mRecordSampleRate, so setAudioParams must come first. The resulting processor is
     * picked up by both threads on their next frame.
     */
    public final void initProcessJni() {

        mBuilder.setSampleRate(mRecordSampleRate);


        mBuilder.build();

        mProcessJni = mBuilder.build();
    }

    /**
     * Non-positive ids are ignored. If AEC cannot be created, the method returns before trying
     * noise suppression or gain control, so those two are attached only after AEC is enabled.
     */
    public final void initHardInAec(int session) {
        if (session <= 0) return;

        Log.d(TAG, "initialHardInAec");

        mAcousticEchoCanceler = AcousticEchoCanceler.create(session);
        if (mAcousticEchoCanceler == null) {
            Log.e(TAG, "AcousticEchoCanceler.createFish failed mAcousticEchoCanceler ==null ");
            return;
        }
        int enable = mAcousticEchoCanceler.setEnabled(true);
        if (enable != AudioEffect.SUCCESS) {
            // Only the hardware effect is released; mProcessJni and the software AEC flag stay.
            mAcousticEchoCanceler.release();
            mAcousticEchoCanceler = null;
            // Clearing the id makes initTrack build a track without a session.
            mAudioSessionId = 0;
            mHardAecEnabled = false;
            return;
        }
        AudioEffect.Descriptor descriptor = mAcousticEchoCanceler.getDescriptor();
        Log.d(TAG, "AcousticEchoCanceler" + " name: " + descriptor.name
                + ", implementor: " + descriptor.implementor
                + ", uuid: " + descriptor.uuid + "getEnabled:" + mAcousticEchoCanceler.getEnabled());

        if (NoiseSuppressor.isAvailable()) {
            mNoiseSuppressor = NoiseSuppressor.create(session);
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.setEnabled(true);
                Log.e(TAG, "NoiseSuppressor.getEnabled: " + mNoiseSuppressor.getEnabled());
            }
        }

        if (AutomaticGainControl.isAvailable()) {
            mAutomaticGainControl = AutomaticGainControl.create(session);

            if (mAutomaticGainControl != null) {
                mAutomaticGainControl.setEnabled(true);
                Log.e(TAG, "AutomaticGainControl.getEnabled: " + mAutomaticGainControl.getEnabled());
            }
        }
    }

    /**
     * Releases whatever effects exist plus the native processor, then resets the session id and
     * both AEC flags. The null checks make repeated calls harmless.
     */
    public final void releaseEffects() {
        if (mNoiseSuppressor != null) {
            mNoiseSuppressor.release();
            mNoiseSuppressor = null;
        }
        if (mAutomaticGainControl != null) {
            mAutomaticGainControl.release();
            mAutomaticGainControl = null;
        }
        if (mAcousticEchoCanceler != null) {
            mAcousticEchoCanceler.release();
            mAcousticEchoCanceler = null;
        }

        if (mProcessJni != null) {
            mProcessJni.release();
            mProcessJni = null;
        }

        mAudioSessionId = 0;
        mHardAecEnabled = false;
        mAecEnabled = false;
    }

    /**
     * Clears pending captured frames and stops the record thread. The field is nulled so the next
     * startSpeaking creates a fresh thread.
     */
    public synchronized void stopSpeaking() {
        Log.d(TAG, "stopSpeaking");
        mRecordQueue.clear();
        mRecordCacheQueue.clear();

        if (mRecordThread != null) {
            mRecordThread.stopThreadSyn();
            mRecordThread = null;
        }
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * Routing is applied on every call, but a new record thread starts only when none exists.
     */
    public synchronized void startSpeaking() {

        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        mAudioManager.setSpeakerphoneOn(!mIsEarphoneOn);
        Log.d(TAG, "startSpeaking");
        if (mRecordThread == null) {

            mRecordThread = new AudioRecordThread();
            mRecordThread.start();
        }

    }


    /**
     * mPlaying is set before the thread starts so that initTrack, running on the new thread, sees
     * it and waits for the recorder's session.
     */
    public synchronized void startPlay() {
        Log.d(TAG, "startPlay");
        mPlaying=true;
        if (mPlayThread == null) {
            mPlayThread = new AudioPlayThread();
            mPlayThread.start();
        }
        requestAudioFocus();
    }


    /**
     * Queued frames are discarded rather than played before the thread stops.
     */
    public synchronized void stopPlay() {
        mPlayQueue.clear();

        if (mPlayThread != null) {
            mPlayThread.stopThreadSyn();
            mPlayThread = null;
        }
        abandonAudioFocus();
    }

    /**
     * mAecReady is closed first so that a later player blocks until a new recorder opens it.
     * Playback stops before capture, and effects and the native processor are released only after
     * both threads have been asked to stop.
     */
    public synchronized void stop() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAecReady.close();
        Log.d(TAG, "stop");
        stopPlay();
        stopSpeaking();
        releaseEffects();
    }

    /**
     * The earphone state is always stored, but routing changes only while playing. In
     * communication mode the speaker follows the inverse of the earphone state; in any other mode
     * it is forced off.
     */
    public synchronized void setHeadSetOn(boolean isEarphoneOn){
        mIsEarphoneOn=isEarphoneOn;
        if(this.mPlaying==false)return;
        if(mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION){
            mAudioManager.setSpeakerphoneOn(!mIsEarphoneOn);
        }else {
            mAudioManager.setSpeakerphoneOn(false);
        }
        Log.d(TAG, "initPlayer  isSpeakerphoneOn : "+mAudioManager.isSpeakerphoneOn());
    }

    public void clearPlay(){
        mPlayQueue.clear();
    }

    /**
     * Bytes per 10 ms chunk are rate × 2 bytes × 10 / 1000. For example, 16000 Hz gives 320 bytes
     * (160 samples) and 48000 Hz gives 960 bytes.
     */
    public void setAudioParams(int playSampleRate,int recordSampleRate){
        this.mPlaySampleRate = playSampleRate;
        this.mRecordSampleRate = recordSampleRate;
        mPlaySampleSize = playSampleRate * 2 * FRAME_MS / 1000;
        mRecordSampleSize = recordSampleRate * 2 * FRAME_MS / 1000;
    }

    public void setDelayTime(int delayTime) {
        this.mDelayTime = delayTime;
    }

    public void setAudioStremType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * The hardware flag ignores the argument and comes only from the device check.
     */
    public void setAecEnable(boolean aecEnable) {
        this.mAecEnabled = aecEnable;
        mHardAecEnabled =  AudioUtils.isAcousticEchoCancelerApproved();
    }

    public AudioFrame pullRecordAudio() throws InterruptedException {
        // Blocks until the record thread queues a frame.
        return mRecordQueue.take();
    }

    public void putPlayAudio(AudioFrame buffer) throws InterruptedException {

        // Without a running play thread the frame is silently dropped instead of blocking the
        // caller.
        if (mPlayThread == null || !mPlayThread.isRunning()) {
            return;
        }

        // Blocks while 30 frames are already waiting.
        mPlayQueue.put(buffer);
    }





    public boolean isHardAec() {
        return mHardAecEnabled;
    }

    public boolean isAecEnable() {
        return mAecEnabled;
    }

    public int getVolume() {
        return volume;
    }


    /**
     * 申请音频焦点
     */
    public void requestAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 释放音频焦点
     */
    public void abandonAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusListener);
        }
    }
    /**
     * 音频焦点监听器
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        // Only logs focus changes; playback is not paused or ducked on loss.
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange focusChange : " + focusChange);
        }

    };

    /**
     * Each pass reads one chunk, measures it and queues it. The thread is created by
     * startSpeaking.
     */
    public class AudioRecordThread extends WorkThread {
        /**
         * Reused for every read, which is why each queued frame gets its own copy.
         */
        public byte[] mRecordBuffer;
        public AudioRecord mAudioRecord;

        public int mMinSize;

        public AudioRecordThread() {
            super("AudioRecordThread");
            Log.e("thread", "[Thread createFish] " + getName());
        }

        @Override
        public void doInitial() {
            Log.d(TAG, "AudioRecordThread doInitial");
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            initialRecorder();
        }

        @Override
        public void doRelease() {
            releaseRecorder();
            Log.d(TAG, "AudioRecordThread doRelease");
        }

        /**
         * Returns 0 on every path. A null recorder, left by a failed initialRecorder, turns each
         * pass into a no-op.
         */
        @Override
        public int doRepeatWork() throws InterruptedException{

            if (!isRunning()) {
                return 0;
            }

            if (null == mAudioRecord) return 0;

            int res = mAudioRecord.read(mRecordBuffer, 0, mRecordBuffer.length);
            // A short read is logged but still processed using the res bytes actually read.
            if (res != mRecordBuffer.length) {
                Log.e(TAG, "error record:" + res);
            }

            // Zero or a negative error code skips the frame entirely.
            if (res > 0) {
                long v = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (byte aMRawAudioBuffer : mRecordBuffer) {
                    // Squares signed bytes, not 16-bit samples. If every byte is 10, v/res is 100
                    // and volume becomes 20. An all-zero chunk gives log10(0) = -Infinity, which
                    // the int cast turns into Integer.MIN_VALUE.
                    v += aMRawAudioBuffer * aMRawAudioBuffer;
                }
                // 平方和除以数据总长度，得到音量大小
                volume = (int) ((10 * Math.log10((double) v / res)));

                AudioFrame audioFrame;

                // With a processor, the chunk is copied and processed in place, and res / 2 is the
                // sample count because each sample takes two bytes.
                if(mProcessJni != null) {
                    if(mCacheRecordEnabled) {
                        // This copy is taken before processing, so the cache queue receives raw
                        // capture.
                        byte[] cache = new byte[res];
                        System.arraycopy(mRecordBuffer, 0, cache, 0, res);
                        long timestamp = System.currentTimeMillis();
                        AudioFrame audioFrameCache = new AudioFrame(cache, timestamp, streamType == 1027 ? 1027 : 1030);
                        try {
                            // add throws when 30 frames are waiting; the exception is caught so
                            // capture continues, and that cached frame is lost.
                            mRecordCacheQueue.add(audioFrameCache);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The isRunning checks around the native call let a stop request abandon the
                    // frame before it is queued.
                    if (!isRunning()) {
                        return 0;
                    }
                    byte[] tempbuffer = new byte[res];
                    System.arraycopy(mRecordBuffer, 0, tempbuffer, 0, res);
                    int ret = mProcessJni.ProcessStream(tempbuffer, res / 2, mRecordSampleRate, mDelayTime);
                    if (ret != 0) {
                        Log.e(TAG, "AECMProcess ProcessStream error:" + ret);
                    }
                    if (!isRunning()) {
                        return 0;
                    }
                    long timestamp = System.currentTimeMillis();
                    audioFrame = new AudioFrame(tempbuffer, timestamp, streamType == 1027 ? 1027 : 1030);

                } else {
                    long timestamp = System.currentTimeMillis();
                    byte[] cache = new byte[res];//避免被复用，申请新的内存
                    System.arraycopy(mRecordBuffer, 0, cache, 0, res);
                    audioFrame = new AudioFrame(cache, timestamp, streamType == 1027 ? 1027 : 1030);
                }

                // Blocks while the record queue is full, which stalls capture until a consumer
                // pulls.
                mRecordQueue.put(audioFrame);

            }
            return 0;
        }

        /**
         * Does nothing if a recorder already exists. The recorder's internal buffer is at least
         * one chunk, while reads use exactly one chunk, so each read yields one 10 ms frame. If
         * construction or start throws, mAudioRecord stays null.
         */
        public void initialRecorder() {
            if (mAudioRecord != null) return;
            mRecordQueue.clear();
            mRecordCacheQueue.clear();
            mMinSize = AudioRecord.getMinBufferSize(mRecordSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            Log.d(TAG, "AudioRecord mMinSize:" + mMinSize + " mRecordSampleSize "+mRecordSampleSize+ " is > "+(mRecordSampleSize > mMinSize));
            if (mRecordSampleSize > mMinSize) {
                mMinSize = mRecordSampleSize;
            }

            Log.d(TAG, "AudioRecord mMinSize 2:" + mMinSize);
            mRecordBuffer = new byte[mRecordSampleSize];

            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mRecordSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mMinSize);
                mAudioRecord.startRecording();
            } catch (Exception e) {
                mAudioRecord = null;
                Log.e(TAG, "AudioRecord initial " + e);
                return;
            }

            // Hardware effects are attached to the record session only when AEC is on and playback
            // has started. Opening mAecReady releases a player waiting in initTrack.
            if (mAecEnabled&&mPlaying) {
                mAudioSessionId = mAudioRecord.getAudioSessionId();
                initHardInAec(mAudioSessionId);
                mAecReady.open();
            }
        }

        public void releaseRecorder() {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
            mRecordBuffer = null;
        }
    }

    /**
     * The constructor stores the array as given; callers pass a fresh copy for each frame.
     */
    public static class AudioFrame {

        public int type;
        public byte[] data;
        public long timeStamp;

        public AudioFrame(byte[] data, long timeStamp,int type) {
            this.data = data;
            this.timeStamp = timeStamp;
            this.type = type;
        }
    }

    /**
     * Each pass either writes one chunk that is already buffered, or blocks for the next queued
     * frame and buffers it.
     */
    public class AudioPlayThread extends WorkThread {
        /**
         * Exactly one output chunk; it is allocated lazily in initBuffer.
         */
        public byte[] playBuffer = null;
        public ByteDataBuffer playDataBuffer = null;
        public AudioTrack audioTrack;
        /**
         * A direct buffer of the same size, used by the ByteBuffer write path.
         */
        public ByteBuffer bb = null;

        public AudioPlayThread() {
            super("AudioPlayThread");
            Log.d(TAG, "AudioPlayThread");
            Log.e("thread", "[Thread createFish] " + getName());
        }

        /**
         * Does nothing if a track exists. When AEC is on and playing, it waits up to 1500 ms for
         * the recorder; after a timeout with no session id, the track is built without a session.
         * A fresh ByteDataBuffer and an emptied queue discard frames from before this start.
         */
        public void initTrack() {
            if (audioTrack != null) return;
            Log.d(TAG, "mPlayAudioSampleRate " + mPlaySampleRate);

            if (mAecEnabled && mPlaying) {
                mAecReady.block(1500);
            }

            int minSize = AudioTrack.getMinBufferSize(mPlaySampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            Log.d(TAG, "AudioTrack minSize:" + minSize);

            try {
                if (mAudioSessionId > 0) {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mPlaySampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM, mAudioSessionId);
                } else {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mPlaySampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                }
                audioTrack.play();
            } catch (Exception e) {
                Log.e(TAG, "AudioTrack init" + e);
                audioTrack = null;
            }

            if (playDataBuffer != null) {
                playDataBuffer.clear();
            }

            playDataBuffer = new ByteDataBuffer();
            mPlayQueue.clear();
        }

        @Override
        public void doInitial() {
            Log.d(TAG, "AudioPlayThread doInitial");
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            initTrack();
        }

        @Override
        public void doRelease() {
            Log.d(TAG, "AudioPlayThread doRelease");
            releasePlayer();
        }

        @Override
        public int doRepeatWork() throws InterruptedException {
            if (!isRunning()) {
                return 0;
            }

            // Writing happens only when a full chunk comes out of playDataBuffer and both the
            // buffer and the track exist; otherwise the pass falls through to take a new frame.
            if (playDataBuffer.take(playBuffer) && bb != null && audioTrack != null) {
                int size = 0;
                if (AudioUtils.runningOnLollipopOrHigher()) {
                    bb.clear();
                    bb.put(playBuffer);
                    bb.rewind();
                    // bb and playBuffer are allocated with the same size, so the capacity equals
                    // one chunk.
                    size = audioTrack.write(bb, bb.capacity(), AudioTrack.WRITE_BLOCKING);
                } else {
                    size = audioTrack.write(playBuffer, 0, playBuffer.length);
                }

                if (size != playBuffer.length) {
                    Log.e(TAG, "audioTrack.write size error");
                }

                if (size < 0)
                    Log.e(TAG, "audioTrack.write size error:" + size);

                // The chunk just written is passed as the reference signal, as playBuffer.length /
                // 2 samples.
                if (mProcessJni != null && mAecEnabled) {
                    if (!isRunning()) {
                        return 0;
                    }

                    int ret = mProcessJni.AnalyzeReverseStream(playBuffer, playBuffer.length / 2, mPlaySampleRate);
                    if (ret != 0) {
                        Log.e(TAG, "AECMProcess AnalyzeReverseStream error:" + ret);
                    }
                }
                return 0;
            }

            AudioFrame srcFrame = mPlayQueue.take();
            // Backlog trim: with 27 frames waiting, take leaves 26, which is more than 25, so the
            // taken frame and all queued frames are discarded.
            if(mPlayQueue.size() > 25) {
                mPlayQueue.clear();
                return 0;
            }

            if (srcFrame != null) {
                // Sized on the first frame from mPlaySampleSize; at 48000 Hz that is 960 bytes.
                if (bb == null) {
                    initBuffer(mPlaySampleSize);
                }

                playDataBuffer.put(srcFrame.data);
            }


            return 0;
        }

        /**
         * Clears any partly filled data before replacing the chunk arrays.
         */
        public void initBuffer(int size) {
            if (playDataBuffer != null) {
                playDataBuffer.clear();
            }

            playBuffer = new byte[size];
            if (bb != null)
                bb.clear();

            bb = ByteBuffer.allocateDirect(size);
        }

        /**
         * Pending track data is flushed rather than drained before release.
         */
        public void releasePlayer() {
            if (audioTrack != null) {
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }

            if (playDataBuffer != null) {
                playDataBuffer.clear();
                playDataBuffer = null;
            }
            playBuffer = null;
        }
    }
}
