/*
 * Forwards every ICameraPlayer call to one inner player chosen at construction.
 * LocalCameraPlayerImpl is used when the device reports a local connection, otherwise
 * ALLivePlayerImpl. The only call with logic of its own is setDisplay: with a secondary view
 * present, it hands the inner player a set of two targets so one stream renders into both.
 * Call-order rules, state and listener delivery are all those of the inner player.
 */
package com.veldevan.media.player;

import android.content.Context;
import android.os.Bundle;

import com.melvenex.cameralib.player.AVInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.media.alibaba.playerImpl.ALLivePlayerImpl;
import com.veldevan.media.localcamera.LocalCameraPlayerImpl;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;

import java.util.HashSet;
import java.util.Set;

public class CameraPlayerProxy implements ICameraPlayer {

    /**
     * Final and chosen once, so switching between local and remote playback needs a new proxy.
     */
    private final ICameraPlayer mCameraPlayer;

    /**
     * Optional second render target; null when built with the one-argument constructor.
     */
    private VideoViewGl mSecondaryView;

    public CameraPlayerProxy(DeviceInfo deviceInfo) {
        this(deviceInfo,null);
    }

    public CameraPlayerProxy(DeviceInfo deviceInfo,VideoViewGl secondaryView) {
        // deviceInfo decides only which player is built; the local player gets a fresh
        // LocalDeviceInfo, not the passed object.
        mCameraPlayer = deviceInfo.getIsLocalConnect() ?  new LocalCameraPlayerImpl(new LocalDeviceInfo()) : new ALLivePlayerImpl(deviceInfo);
        mSecondaryView = secondaryView;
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
    public int getSpeed() {
        return mCameraPlayer.getSpeed();
    }

    @Override
    public boolean isRecording() {
        return mCameraPlayer.isRecording();
    }

    @Override
    public long getLastTimeStamp() {
        return mCameraPlayer.getLastTimeStamp();
    }

    /**
     * Lifecycle calls pass straight through, so they must follow whatever order the inner player
     * expects.
     */
    @Override
    public void prepare(Context context) {
        mCameraPlayer.prepare(context);
    }

    @Override
    public Set<Integer> getMode() {
        return mCameraPlayer.getMode();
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
    public void setSpeed(int i) {
        mCameraPlayer.setSpeed(i);
    }

    @Override
    public void setPlayTime(int year, int month, int day) {
        mCameraPlayer.setPlayTime(year, month, day);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        mCameraPlayer.setDataSource(bundle);
    }

    @Override
    public void start() {
        mCameraPlayer.start();
    }

    @Override
    public void startRecord(String path) {
        mCameraPlayer.startRecord(path);
    }

    @Override
    public void stopRecord(IRecordListener record) {
        mCameraPlayer.stopRecord(record);
    }

    @Override
    public void stop() {
        mCameraPlayer.stop();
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
    public void setVolume(float volume) {
        mCameraPlayer.setVolume(volume);
    }

    @Override
    public boolean isMute() {
        return mCameraPlayer.isMute();
    }

    @Override
    public void reset() {
        mCameraPlayer.reset();
    }

    @Override
    public void seekTo(int position) {
        mCameraPlayer.seekTo(position);
    }

    @Override
    public void destroy() {
        mCameraPlayer.destroy();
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
    public int getState() {
        return mCameraPlayer.getState();
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener listener) {
        mCameraPlayer.setRecordTimeListener(listener);
    }

    @Override
    public void setModeListener(IPlayerModeListener listener) {
        mCameraPlayer.setModeListener(listener);
    }

    @Override
    public boolean isPlaying() {
        return mCameraPlayer.isPlaying();
    }

    @Override
    public boolean isStopped() {
        return mCameraPlayer.isStopped();
    }

    @Override
    public void setVoiceChangeType(int value) {
        mCameraPlayer.setVoiceChangeType(value);
    }

    @Override
    public AVInfo getAVInfo() {
        return mCameraPlayer.getAVInfo();
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener preparedListener) {
        mCameraPlayer.setOnPreparedListener(preparedListener);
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
    public void screenshot(ISnapCallback iSnapCallback) {
        mCameraPlayer.screenshot(iSnapCallback);
    }

    @Override
    public void setDisplay(Object target) {
        if(mSecondaryView != null){
            // Because a HashSet drops duplicates, passing the secondary texture view itself as
            // target leaves a set of one element.
            Set<Object> sets = new HashSet<>();
            sets.add(target);
            sets.add(mSecondaryView.getPhotoGLTextureView());
            // The inner player gets a Set of display targets here instead of a single view object.
            mCameraPlayer.setDisplay(sets);
        }else {
            mCameraPlayer.setDisplay(target);
        }

    }

    @Override
    public String getStreamConnectType() {
        return mCameraPlayer.getStreamConnectType();
    }

    @Override
    public void screenshot(float outWidth, float outHeight, ISnapCallback iSnapCallback) {
        mCameraPlayer.screenshot(outWidth,outHeight,iSnapCallback);
    }

    /**
     * Command codes and their data are interpreted entirely by the inner player.
     */
    @Override
    public void option(int OPTION_COMMAND, Bundle data) {
        mCameraPlayer.option(OPTION_COMMAND,data);
    }

    /**
     * Listeners are registered on the inner player, so its events reach them directly without
     * passing through the proxy.
     */
    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener listener) {
        mCameraPlayer.registerOnPlayerEventListener(listener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener listener) {
        mCameraPlayer.unRegisterOnPlayerEventListener(listener);

    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener listener) {
        mCameraPlayer.registerOnErrorEventListener(listener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener listener) {
        mCameraPlayer.unRegisterOnErrorEventListener(listener);

    }


}
