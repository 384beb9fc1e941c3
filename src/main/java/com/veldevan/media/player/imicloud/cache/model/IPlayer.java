/*
 * Wraps a concrete player, reachable through getPlayer, behind one interface and adds the cache
 * proxy to it. openPlay takes a url together with its cache switch. startLocalProxy and
 * startLocalProxyData start caching a url. Results come back through the nested listener
 * interfaces, and each one receives the IPlayer that raised it.
 */
package com.veldevan.media.player.imicloud.cache.model;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.veldevan.media.player.imicloud.cache.PlayerAttributes;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * A player that can play through the local cache proxy: the usual player calls plus starting the
 * proxy and hearing how its cache fills.
 */
public interface IPlayer {

    interface OnPreparedListener {
        void onPrepared(IPlayer player);
    }

    interface OnErrorListener {
        void onError(IPlayer player, int what, String msg);
    }

    interface OnCompletionListener {
        void onCompletion(IPlayer player);
    }

    interface OnBufferListener {
        void onBuffer(IPlayer player, int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer player, int width, int height, int rotationDegree, float pixelRatio, float darRatio);
    }

    /**
     * Matches IDownloadTaskListener at player level: ready carries the proxy url, progress an
     * integer percent plus the cached bytes, and forbidden the url concerned.
     */
    interface OnLocalProxyCacheListener {
        void onCacheReady(IPlayer player, String proxyUrl);

        void onCacheProgressChanged(IPlayer player, int percent, long cachedSize);

        void onCacheSpeedChanged(IPlayer player, float cacheSpeed);

        void onCacheForbidden(IPlayer player, String url);

        void onCacheFinished(IPlayer player);
    }

    /**
     * Takes both the url and the cache switch from one PlayerAttributes.
     */
    void openPlay(PlayerAttributes playerAttributes);

    void setDataSource(String path);

    void setDataSource(FileDescriptor fd);

    void setDataSource(Context context, Uri uri);

    void setDataSource(Context context, Uri uri, Map<String, String> headers);

    void setDataSource(FileDescriptor fd, long offset, long length);

    void setOriginUrl(String url);

    void startLocalProxy(String url);

    /**
     * Like startLocalProxy, but with a map of extra request data, the same shape VideoTaskItem
     * keeps as its input data.
     */
    void startLocalProxyData(String url, Map<String, Object> datas);

    void setSurface(Surface surface);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long timeMs);

    void setVolume(float volume);

    void setSpeed(float speed);

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    /**
     * Returned as Object, so callers cast it to the concrete player type they know.
     */
    Object getPlayer();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferListener(OnBufferListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnLocalProxyCacheListener(OnLocalProxyCacheListener listener);
}
