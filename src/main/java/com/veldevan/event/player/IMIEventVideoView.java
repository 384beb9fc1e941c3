/*
 * Keeps one shared video view for event clips and builds it on demand, choosing its player by the
 * playback flag and the device type. Pause, resume, seek, volume and event calls do nothing while
 * no view exists. play saves a preview snapshot of the current view, then tears the view down and
 * starts again. start reuses the view unless the device's local-connect flag changed, refills its
 * components and data source, and prepares it. It then either runs first-time setup or commits the
 * components. The data source, playback flag and listeners are read inside start, so they must be
 * set before play.
 */
package com.veldevan.event.player;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.event.component.EventControlComponent;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.alibaba.playerImpl.ALHlsPlayerImpl;
import com.veldevan.media.alibaba.playerImpl.ALVodPlayerImpl;
import com.veldevan.media.alibaba.playerImpl.IMIHlsPlayerImpl;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.videoviewImpl.CommVideoView;
import com.veldevan.vrlib.DisplayMode;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.component.ALErrorComponent;
import com.melvenex.cameralib.alibaba.component.ALLoadingComponent;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

import java.util.ArrayList;

public class IMIEventVideoView {

    private static final String TAG = "IMIEventVideoView";

    /**
     * Last device handed to start; play() with no argument and the preview path both read it, and
     * destroy leaves it set.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile IMIEventVideoView instance;

    /**
     * The lock is taken only while instance is still null, and the second check inside it stops
     * two threads from each creating an instance.
     */
    public static IMIEventVideoView getInstance() {
        if (instance == null) {
            synchronized (IMIEventVideoView.class) {
                if (instance == null) {
                    instance = new IMIEventVideoView();
                }
            }
        }
        return instance;
    }

    private IReceiverEventListener mReceiverEventListener;

    /**
     * Null until start builds it and again after destroy; every public control method returns
     * early while it is null.
     */
    private CommVideoView mCameraVideoView;

    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;


    /**
     * 是否是回放类型
     */
    private boolean isPlayback = false;

    private OnErrorEventListener mOnErrorEventListener;

    private boolean isLite;


    /**
     * Request bundle from the caller; start copies selected keys from it into a fresh pooled
     * bundle instead of passing it on.
     */
    private Bundle dataSource;


    /**
     * An Android view can have only one parent, so the view is detached from its current parent
     * before being added. Removing all views there also drops any siblings.
     */
    public void changePlayerContainer(ViewGroup newContainer) {
        Log.i("TAG", "changePlayerContainer: mPlayerContainer " + newContainer + " mCameraVideoView " + mCameraVideoView);
        if (mCameraVideoView == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) mCameraVideoView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        newContainer.removeAllViews();
        newContainer.addView(mCameraVideoView);
    }


    /**
     * 释放资源
     */
    public void destroy() {
        // Components are removed before the view is destroyed, and the field is nulled so later
        // calls become no-ops and the next start builds a new view.
        if (mCameraVideoView != null) {
            mCameraVideoView.removeALlComponent();
            mCameraVideoView.destroy();
            mCameraVideoView = null;
        }
    }

    public ViewGroup getCameraVideoView() {
        return mCameraVideoView;
    }

    public CommVideoView getCameraView() {
        return mCameraVideoView;
    }

    public boolean isPlaying() {
        Log.i("", "isPlaying: mCameraVideoView" + mCameraVideoView);
        if (mCameraVideoView == null) {
            return false;
        }
        return mCameraVideoView.isPlaying();
    }

    public void pause() {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.pause();
    }

    /**
     * Replays the last device and does nothing until play(DeviceInfo) has run once.
     */
    public void play() {
        if (mDeviceInfo != null) {
            play(mDeviceInfo);
        }
    }

    public void registerEventHandler(IReceiverEventListener receiverGroupCallback) {
        mReceiverEventListener = receiverGroupCallback;
    }


    /**
     * 释放空间
     */
    public void release() {
        // Clearing the listener means a view built by a later start gets a null handler unless
        // registerEventHandler is called again.
        destroy();
        if (mReceiverEventListener != null) {
            mReceiverEventListener = null;
        }
    }

    public void resume() {
        if (mCameraVideoView == null) {
            return;
        }
        // 4: paused state
        if (mCameraVideoView.getState() == IPlayer.STATE_PAUSED) {
            mCameraVideoView.resume();
        }
    }

    public void seekTo(int position) {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.seekTo(position);
    }

    public void sendEventToComponent(int code, Bundle extra) {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.sendEventToComponent(code, extra);
    }


    public void setDataSource(Bundle dataSource) {
        this.dataSource = dataSource;
    }

    public void setLite(boolean isHome) {
        this.isLite = isHome;
    }


    public void setOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mOnErrorEventListener = onErrorEventListener;
    }


    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public void setVoice(float voice) {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.setVolume(voice);
    }

    /**
     * 停止播放
     */
    public void stopPlay(ISnapCallback callback) {
        Log.i(TAG, "stopPlay enter :");
        // Saves the current frame as the device's preview image and reports through callback; the
        // view itself stays in place.
        if (mCameraVideoView == null) {
            return;
        }
        Log.i(TAG, "stopPlay 1:");
        String path = CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
        CameraPlayerUtils.savePreviewBitmap(path, mCameraVideoView, callback);

    }


    /**
     * With an existing view, the snapshot is taken first and the rebuild runs inside its callback,
     * so the image comes from the old view before destroy releases it. The path uses the previous
     * mDeviceInfo, so the image is stored under the old device.
     */
    public void play(DeviceInfo deviceInfo) {
        if (mCameraVideoView == null) {
            start(deviceInfo);
        } else {
            String previewPath = CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
            CameraPlayerUtils.savePreviewBitmap(previewPath, mCameraVideoView, bitmap -> {
                destroy();
                start(deviceInfo);
            });
        }

    }

    private void start(DeviceInfo deviceInfo) {
        // An existing view is kept only for a device whose local-connect flag matches the previous
        // one. If there is no previous device or the flags differ, the view is destroyed so a new
        // one is built below.
        if (this.mDeviceInfo == null || this.mDeviceInfo.getIsLocalConnect() != deviceInfo.getIsLocalConnect()) {
            destroy();
        }
        this.mDeviceInfo = deviceInfo;

        Ilog.i("ListDevVideoView", "  doPlayDevVideo  this.isLite " + isLite);

        if (mCameraVideoView == null) {
            // The player proxy is fixed when the view is built: VOD player for playback, Ali HLS
            // player for Ali devices, IMI HLS player otherwise. Changing isPlayback or the device
            // type has no effect until the view is rebuilt.
            mCameraVideoView = new CommVideoView(BaseApp.getContext());

            if (isPlayback) {
                mCameraVideoView.setPlayProxy(new ALVodPlayerImpl(this.mDeviceInfo, BaseApp.getContext()));
            } else {
                if (mDeviceInfo.isAli()) {
                    mCameraVideoView.setPlayProxy(new ALHlsPlayerImpl(BaseApp.getContext(), this.mDeviceInfo));
                } else {
                    mCameraVideoView.setPlayProxy(new IMIHlsPlayerImpl(BaseApp.getContext(), this.mDeviceInfo));
                }
            }
        }
        // A reused view still holds the previous covers, so they are cleared before the three
        // covers are added again.
        mCameraVideoView.removeALlComponent();
        Bundle videoBundle = BundlePool.obtain();
        videoBundle.putParcelable("bundle_key_device_info", deviceInfo);
        mCameraVideoView.addCameraViewComponent("loading_cover", new ALLoadingComponent(deviceInfo));
        mCameraVideoView.addCameraViewComponent("error_cover", new ALErrorComponent(deviceInfo));
        mCameraVideoView.addCameraViewComponent("controller_cover", new EventControlComponent(deviceInfo));
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);

        // Three layouts. Playback copies the start and end times with offset 0. Ali devices copy
        // the file id and name with offset 0. Other devices copy product key, device id, start and
        // end times and session id, and add an empty token, limit 1 and an empty type list. With
        // no dataSource the bundle holds only the device info.
        if (dataSource != null) {
            if (isPlayback) {
                videoBundle.putInt("bundle_key_start_time", dataSource.getInt("bundle_key_start_time"));
                videoBundle.putInt("bundle_key_end_time", dataSource.getInt("bundle_key_end_time"));
                videoBundle.putInt("bundle_key_offset_time", 0);
            } else {
                if (mDeviceInfo.isAli()) {
                    videoBundle.putString("bundle_key_file_id", dataSource.getString("bundle_key_file_id"));
                    videoBundle.putString("bundle_key_file_name", dataSource.getString("bundle_key_file_name"));
                    videoBundle.putInt("bundle_key_offset_time", 0);
                } else {
                    videoBundle.putString("productKey", dataSource.getString("productKey"));
                    videoBundle.putString("deviceId", dataSource.getString("deviceId"));
                    videoBundle.putLong("bundle_key_startTime", dataSource.getLong("bundle_key_startTime"));
                    videoBundle.putLong("bundle_key_endTime", dataSource.getLong("bundle_key_endTime"));
                    videoBundle.putString("sessionId", dataSource.getString("sessionId"));
                    videoBundle.putString("token", "");
                    videoBundle.putInt("limit", 1);
                    videoBundle.putStringArrayList("intelligentTypeList", new ArrayList<>());
                }
            }
        }
        mCameraVideoView.setDataSource(videoBundle);
        // Playback begins muted; setVoice changes the volume afterwards.
        mCameraVideoView.setVolume(0);
        // Playback starts only when the prepared callback reports state 300. The null check covers
        // a destroy that runs before the callback arrives.
        mCameraVideoView.setOnPreparedListener((player, stateInfo) -> {
            if (stateInfo == 300) {
                if (mCameraVideoView == null) {
                    Ilog.e(TAG, " mCameraVideoView == null ");
                    return;
                }
                mCameraVideoView.start();
            }
        });

        mCameraVideoView.prepare(BaseApp.getContext());
        // First-time setup runs only on an uninitialised view: handlers, error listener, renderer
        // and aspect ratio. Ali devices and playback get a YUV plane renderer; the rest use
        // initial(0). An already initialised view only commits its re-added components.
        if (!mCameraVideoView.isIsInitialled()) {
            mCameraVideoView.setViewEventHandler(mReceiverEventListener);
            mCameraVideoView.registerOnErrorEventListener(mOnErrorEventListener);
            if (deviceInfo.isAli() || isPlayback) {
                RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
                mCameraVideoView.initial(renderType);
            } else {
                mCameraVideoView.initial(0);
            }
            mCameraVideoView.setAspectRatio(5);
        } else {
            mCameraVideoView.commitComponent();
        }

    }


}
