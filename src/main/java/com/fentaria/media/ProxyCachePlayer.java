/*
 * An abstract IPlayer that sends playback either through a LocalProxy cache or straight to the
 * subclass, depending on the cache switch read from PlayerAttributes. openPlay picks the path:
 * when caching is on it starts the proxy with the video URL, otherwise it calls playDirect. The
 * control calls start, pause, seekTo, reset and release first run the subclass hook, then repeat
 * the call on localProxy only when caching is on and the proxy exists. The notify methods carry
 * events out to whichever listener was registered, and do nothing when none is set.
 */
package com.fentaria.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.veldevan.media.player.imicloud.cache.PlayerAttributes;
import com.veldevan.media.player.imicloud.cache.model.IPlayer;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * 本地代理缓存播放器抽象基类
 *
 */
public abstract class ProxyCachePlayer implements IPlayer {

    // 是否开启缓存
    public boolean cacheEnabled = false;

    // 本地代理缓存器
    public LocalProxy localProxy;
    /**
     * Listeners stored by the setters below and read only by the notify methods; a null listener
     * means that event is dropped.
     */
    public IPlayer.OnErrorListener errorListener;
    public IPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    public IPlayer.OnLocalProxyCacheListener proxyCacheListener;
    public IPlayer.OnPreparedListener preparedListener;
    /**
     * originUrl is stored by setOriginUrl, while videoUrl comes only from PlayerAttributes through
     * applyAttributes.
     */
    public String originUrl;
    public String videoUrl;

    /**
     * localProxy is created here only if the attributes passed here enable caching; it stays null
     * otherwise until openPlay enables caching, so every proxy call below checks for null.
     */
    public ProxyCachePlayer(Context context, PlayerAttributes playerAttributes) {
        // Attributes must be applied before the check below, because the check reads the flag they
        // set; with null attributes cacheEnabled stays false and no proxy is built.
        applyAttributes(playerAttributes);
        if(cacheEnabled!=false){
            localProxy= new LocalProxy(this);
        }
    }

    public void applyAttributes(PlayerAttributes playerAttributes) {
        // Null attributes leave both fields unchanged, so openPlay(null) reuses the previous URL
        // and cache flag.
        if (playerAttributes != null) {
            cacheEnabled = playerAttributes.videoCacheSwitch();
            videoUrl = playerAttributes.getVideoUrl();
        }
    }

    @Override
    public void openPlay(PlayerAttributes playerAttributes) {
        applyAttributes(playerAttributes);
        // A null or empty URL ends the call with nothing started, although the cache flag has
        // already been updated from the new attributes.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // If caching was off at construction but these attributes turn it on, localProxy is
        // created here before it is used.
        if (cacheEnabled) {
            if (localProxy == null) {
                localProxy = new LocalProxy(this);
            }
            // On this path only the proxy is started and playDirect is not called.
            localProxy.startProxy(videoUrl);
        } else {
            playDirect(videoUrl);
        }
    }

    @Override
    public void pause() {
        // The subclass hook runs before the proxy. If a later openPlay turned caching off, an
        // existing proxy is no longer paused because the flag is checked first.
        pausePlayback();
        //暂停LocalProxy
        if(cacheEnabled){
             if(localProxy!=null){
                 localProxy.pause();
             }
        }
    }

    /**
     * 执行视频的暂停播放行为
     */
    public abstract void pausePlayback();

    @Override
    public void release() {
        releasePlayer();
        //销毁LocalProxy
        if(cacheEnabled){
            if(localProxy!=null){
                localProxy.release();
            }
        }
    }

    /**
     * 执行视频的销毁行为
     */
    public abstract void releasePlayer();

    @Override
    public void reset() {
        // The proxy is released just as in release(), but localProxy is not set to null. A later
        // openPlay therefore reuses the same object and calls startProxy on it.
        resetPlayer();
        //释放LocalProxy
        if(cacheEnabled){
            if(localProxy!=null){
                localProxy.release();
            }
        }
    }

    /**
     * 执行播放器重置操作
     */
    public abstract void resetPlayer();

    @Override
    public void seekTo(long timeMs) {
        // The proxy receives the same timeMs as the player, so both seek to one position.
        seekPlayback(timeMs);
        //单独控制LocalProxy
        if(cacheEnabled){
            if(localProxy!=null){
                 localProxy.seekTo(timeMs);
            }
        }
    }

    /**
     * 执行播放器的视频跳转播放
     */
     public abstract void seekPlayback(long timeMs);

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    @Override
    public void setOnLocalProxyCacheListener(OnLocalProxyCacheListener onLocalProxyCacheListener) {
        this.proxyCacheListener= onLocalProxyCacheListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.preparedListener= onPreparedListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.videoSizeChangedListener= onVideoSizeChangedListener;
    }

    @Override
    public void setOriginUrl(String url) {
        // The URL is stored even when caching is off, but it reaches the proxy only while caching
        // is on.
        this.originUrl= url;
       //单独控制LocalProxy
        if(cacheEnabled){
           if(localProxy!=null){
               localProxy.setOriginUrl(url);
           }
        }
    }

    @Override
    public void start() {
        startPlayback();
        //单独控制LocalProxy
        if(cacheEnabled){
            if(localProxy!=null){
                localProxy.start();
            }
        }
    }

    /**
     * 执行视频的开始播放行为
     */
    public abstract void startPlayback();

    @Override
    public void startLocalProxy(String originUrl) {
        //单独控制LocalProxy
        if(cacheEnabled){
            if(localProxy!=null){
                localProxy.startProxy(originUrl);
            }
        }
    }

    @Override
    public void startLocalProxyData(String url, Map<String, Object> datas) {
        //单独控制LocalProxy
        if(cacheEnabled){
            if(localProxy!=null){
                // Starts the proxy with the extra data map, and does nothing when caching is off
                // or no proxy exists.
                localProxy.startProxyData(url,datas);
            }
        }
    }

    /**
     * 直接播放视频
     */
    public abstract void playDirect(String videoUrl);

    public void notifyPrepared(){
        if(preparedListener!=null){
            // Each notify method passes this player as the event source, so a listener shared by
            // several players can tell them apart.
            preparedListener.onPrepared(this);
        }
    }

    public void notifyCacheReady(String localPlayUrl){
        if(proxyCacheListener!=null){
             proxyCacheListener.onCacheReady(this,localPlayUrl);
        }
    }

    public void notifyCacheForbidden(String originUrl){
        if(proxyCacheListener!=null){
            proxyCacheListener.onCacheForbidden(this,originUrl);
        }
    }

    public void notifyCacheFinished(){
        if(proxyCacheListener!=null){
            proxyCacheListener.onCacheFinished(this);
        }
    }

    public void notifyVideoSizeChanged(int width, int height, int widthRake, float heightRake, float videoDAR){
        if(videoSizeChangedListener!=null){
             // The size values are forwarded unchanged; nothing is computed here.
             videoSizeChangedListener.onVideoSizeChanged(this,width,height,widthRake,heightRake,videoDAR);
        }
    }

    public void notifyCacheProgress(int progress, long totalSize){
        if(proxyCacheListener!=null){
            proxyCacheListener.onCacheProgressChanged(this,progress,totalSize);
        }
    }

    public void notifyCacheSpeed(float speed){
        if(proxyCacheListener!=null){
            proxyCacheListener.onCacheSpeedChanged(this,speed);
        }
    }

    public void notifyError(int errorCode, String msg){
        if(errorListener!=null){
             errorListener.onError(this,errorCode,msg);
        }
    }

    /**
     * Data sources given here are ignored, and the URL used for playback comes only from the
     * attributes passed to openPlay.
     */
    @Override
    public void setDataSource(String path) {

    }

    @Override
    public void setDataSource(FileDescriptor fd) {

    }

    @Override
    public void setDataSource(Context context, Uri uri) {

    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {

    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setOnBufferListener(OnBufferListener onBufferListener) {

    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {

    }


    @Override
    public boolean isPlaying() {
        // Returns false whatever the playback state, unless a subclass overrides it.
        return false;
    }

    @Override
    public void prepareAsync() {

    }


    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void setSpeed(float speed) {

    }

    @Override
    public Object getPlayer() {
        // No underlying player object is exposed by this class itself.
        return null;
    }
}
