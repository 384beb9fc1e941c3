/*
 * Forwards every ICameraPlayer call to a single vendor-specific player chosen when the proxy is
 * constructed. The constructor reads the SDK type once from the ImiSDKManager singleton's config.
 * When that type is TYPE_AL_LIVING, it builds an ALLivePlayerImpl for the given DeviceInfo. Each
 * override then passes its arguments straight through and returns the delegate's result unchanged.
 * The proxy adds no state, checks or call ordering of its own, so any required call order is up to
 * the delegate.
 */
package com.melvenex.cameralib.player;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.mp4.IRecordListener;
import com.melvenex.cameralib.alibaba.playerImpl.ALLivePlayerImpl;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;

import java.util.Set;

/**
 * ICameraPlayer 的代理，用于为其创建正确的实例
 */
public class CameraPlayerProxy implements ICameraPlayer {
    //多个厂商视频播放器的代理类，这个代理类会直接调用 mCameraPlayer 的二次封装类的实现
    private ICameraPlayer mCameraPlayer;
    /**
     * The delegate is fixed here for the proxy's whole life; later changes to the SDK config do
     * not swap it, so build a new proxy to pick up a different SDK type.
     */
    public CameraPlayerProxy(DeviceInfo deviceInfo){
        // Only TYPE_AL_LIVING assigns mCameraPlayer. For any other SDK type the field stays null,
        // and each forwarding method below dereferences it, which throws NullPointerException.
        // Configure the SDK before constructing the proxy.
        if(ImiSDKManager.getInstance().getImiConfig().getSdkType() == SDKType.TYPE_AL_LIVING){
            // The DeviceInfo passed to the proxy goes only to the implementation's constructor;
            // the proxy keeps no copy of it.
            mCameraPlayer = new ALLivePlayerImpl(deviceInfo);
        }
    }


    @Override
    public Set<Integer> getMode() {
        return mCameraPlayer.getMode();
    }

    @Override
    public void setModeListener(IPlayerModeListener listener) {
        mCameraPlayer.setModeListener(listener);
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener listener) {
        mCameraPlayer.setRecordTimeListener(listener);
    }

    @Override
    public void stopRecord(IRecordListener listener) {
        // The listener goes to the delegate unchanged; the proxy does not track whether
        // startRecord was called first.
        mCameraPlayer.stopRecord(listener);
    }

    @Override
    public void startRecord(String filePath) {
        mCameraPlayer.startRecord(filePath);
    }

    /**
     * Year, month and day are passed on without range checks, so out-of-range dates reach the
     * delegate as given.
     */
    @Override
    public void setPlayTime(int year, int month, int day) {
        mCameraPlayer.setPlayTime(year,month,day);
    }

    @Override
    public long getLastTimeStamp() {
        return mCameraPlayer.getLastTimeStamp();
    }

    @Override
    public boolean isSpeaking() {
        return mCameraPlayer.isSpeaking();
    }

    @Override
    public int getSpeakVolume() {
        return mCameraPlayer.getSpeakVolume();
    }

    @Override
    public void startSpeak() {
        mCameraPlayer.startSpeak();
    }

    @Override
    public void stopSpeak() {
        mCameraPlayer.stopSpeak();
    }

    @Override
    public void setVoiceChangeType(int type) {
        mCameraPlayer.setVoiceChangeType(type);
    }

    /**
     * No image is returned here; the result comes back only through the callback the delegate
     * invokes.
     */
    @Override
    public void screenshot(ISnapCallback callback) {
        mCameraPlayer.screenshot(callback);
    }

    /**
     * The Bundle goes through as is, so its keys, such as those declared in ICameraPlayer, must be
     * the ones the delegate reads.
     */
    @Override
    public void setDataSource(Bundle bundle) {
        mCameraPlayer.setDataSource(bundle);
    }

    /**
     * Both the request code and its Bundle are forwarded untouched; the meaning of each code is
     * defined by the delegate, not the proxy.
     */
    @Override
    public void option(int requestCode, Bundle data) {
        mCameraPlayer.option(requestCode,data);
    }

    @Override
    public void setDisplay(Object view) {
        mCameraPlayer.setDisplay(view);
    }

    @Override
    public void setVolume(float volume) {
        mCameraPlayer.setVolume(volume);
    }

    @Override
    public boolean isMute() {
        return mCameraPlayer.isMute();
    }

    @Override
    public void setSpeed(int speed) {
        mCameraPlayer.setSpeed(speed);
    }

    @Override
    public int getSpeed() {
        return mCameraPlayer.getSpeed();
    }

    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener listener) {
        mCameraPlayer.registerOnPlayerEventListener(listener);
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener listener) {
        mCameraPlayer.registerOnErrorEventListener(listener);
    }

    /**
     * Unregistering is forwarded just like registering, so pass the same listener instance that
     * was registered.
     */
    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener listener) {
        mCameraPlayer.unRegisterOnPlayerEventListener(listener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener listener) {
        mCameraPlayer.unRegisterOnErrorEventListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mCameraPlayer.setOnPreparedListener(listener);
    }

    @Override
    public boolean isPlaying() {
        return mCameraPlayer.isPlaying();
    }

    @Override
    public AVInfo getAVInfo() {
        return mCameraPlayer.getAVInfo();
    }

    @Override
    public int getVideoWidth() {
        return mCameraPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mCameraPlayer.getVideoHeight();
    }

    @Override
    public int getState() {
        return mCameraPlayer.getState();
    }

    @Override
    public void prepare(Context context) {
        mCameraPlayer.prepare(context);
    }

    @Override
    public void start() {
        mCameraPlayer.start();
    }

    @Override
    public void pause() {
        mCameraPlayer.pause();
    }

    @Override
    public void resume() {
        mCameraPlayer.resume();
    }

    @Override
    public void stop() {
        mCameraPlayer.stop();
    }

    @Override
    public void reset() {
        mCameraPlayer.reset();
    }

    /**
     * After destroy the proxy still holds the same delegate and cannot replace it, so discard the
     * proxy rather than reuse it.
     */
    @Override
    public void destroy() {
        mCameraPlayer.destroy();
    }

    @Override
    public boolean isRecording() {
        return mCameraPlayer.isRecording();
    }

    @Override
    public int getCurrentPosition() {
        return mCameraPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mCameraPlayer.getDuration();
    }

    @Override
    public void seekTo(int msec) {
        mCameraPlayer.seekTo(msec);
    }
}
