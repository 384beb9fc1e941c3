/*
 * Drives the playback controls laid over the event video: a full-screen box, a back button, a
 * sound box, a pause button, played and total time labels and a seek bar. Player callbacks arrive
 * through onPlayerEvent, which fills in the total time on ready, moves the seek bar on progress
 * and shows or hides the bottom bar around pauses and resumes. User actions go the other way as
 * numbered events sent through doReceiverEvent, each with a boolean bundle. The fields totalTime,
 * isPreview and isClickPause tie the two directions together. Both seeking and progress switch
 * between milliseconds and seconds according to isAlPlayer.
 */
package com.veldevan.event.component;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.player.IMIEventVideoView;
import com.veldevan.media.player.component.VideoViewComponent;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.fentaria.loglib.Ilog;

import java.util.Locale;

public class EventControlComponent extends VideoViewComponent implements CompoundButton.OnCheckedChangeListener  {

    private static final String TAG = EventControlComponent.class.getSimpleName();

    protected DeviceInfo deviceInfo;
    protected View componentView;
    protected View bottomView;

    private CheckBox mFull;
    private ImageView mPlayBack;
    private CheckBox mVoice;

    private TextView tvPlayTime; // 已播放的时间
    private TextView tvTotalTime; // 总播放时间
    private SeekBar seekBar;

    /**
     * Set only by the pause button and cleared on the next start or resume, so a pause or stop the
     * user asked for can be told apart from one the player made itself.
     */
    private boolean isClickPause;
    /**
     * Total length in seconds, taken from the ready event's duration; it stays 0 until then, and
     * updateSeekBar skips the percentage while it is not positive.
     */
    private int totalTime;
    /**
     * Becomes true on the first ready event and is never reset here; until then, tapping the video
     * cannot bring the bottom bar back.
     */
    private boolean isPreview;

    public EventControlComponent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * 格式化时间
     *
     * @param duration
     * @return
     */
    public static String getMmSsDuration(int duration) {
        // Splits seconds into two-digit minute and second fields: 125 gives minute 2, second 5 and
        // "02:05", while 45 stays "00:45". Minutes above 99 print wider, so 6000 gives "100:00".
        int minute = 0;
        int second = duration;
        if (duration >= 60) {
            minute = duration / 60;
            second = duration % 60;
        }

        return String.format("%s%s",
                String.format(Locale.getDefault(), "%02d:", minute),
                String.format(Locale.getDefault(), "%02d", second));
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        // Inflates the layout once and reuses it, so every findViewById in initComponent and
        // initListener searches the same tree.
        if (this.componentView == null) {
            componentView = View.inflate(mContext, R.layout.module_event_control_component, null);
        }
        return componentView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        View view = getView();
        mPlayBack = view.findViewById(R.id.player_back);
        bottomView = view.findViewById(R.id.player_event_control);
        mFull = view.findViewById(R.id.player_toolbar_full);
        // Portrait shows the checked full-screen box and hides back; landscape shows back instead.
        // onReceiverData repeats this choice on every orientation change.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFull.setChecked(true);
            mPlayBack.setVisibility(View.GONE);
        } else {
            mPlayBack.setVisibility(View.VISIBLE);
            mFull.setVisibility(View.GONE);
        }

        mVoice = view.findViewById(R.id.player_toolbar_voice);

        tvPlayTime = view.findViewById(R.id.tv_play_time);
        tvTotalTime = view.findViewById(R.id.tv_total_time);
        seekBar = view.findViewById(R.id.seek_bar);
        // Must come after the lookups above, since it attaches listeners to these views and reads
        // componentView.
        initListener();
    }

    /**
     * 更改底部状态栏
     */
    private void changeBottomViewState() {
        // Tapping the video hides a bar that is shown; the bar reappears only while the player is
        // playing and after a ready event has set isPreview.
        if (bottomView.getVisibility() == View.VISIBLE) {
            bottomView.setVisibility(View.GONE);
        } else {
            if(mPlayer.isPlaying() && isPreview){
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        Ilog.i(TAG, "onCheckedChanged  viewId: " + viewId + " ,isChecked: " + isChecked);
        // Only a real touch counts, so the setChecked calls in initComponent, onStart and
        // onReceiverData do not send events back to the player.
        if (!buttonView.isPressed()) { // 非用户点击
            return;
        }
        if (R.id.player_toolbar_full == viewId) { // 全屏
            mFull.setChecked(isChecked);
            // Sends code 906 with the new state; the back button sends the same code with false.
            notifyPlayerStateChange(906, isChecked);
        } else if (R.id.player_toolbar_voice == viewId) { // 音量
            mVoice.setChecked(isChecked);
            notifyPlayerStateChange(902, isChecked);
        }
    }

    private void initListener() {
        mFull.setOnCheckedChangeListener(this);
        mVoice.setOnCheckedChangeListener(this);

        // Taps on the camera view toggle the bottom bar, and reaching the end of playback reports
        // a stop the user did not ask for through sendPlayState(false).
        IMIEventVideoView.getInstance().getCameraView().setVideoViewListener(this::changeBottomViewState);
        IMIEventVideoView.getInstance().getCameraView().setOnCompletionListener(player -> sendPlayState(false));

        componentView.findViewById(R.id.player_toolbar_pause).setOnClickListener(view -> {
            // The flag is set before the pause event goes out, so the ON_PAUSE or ON_STOP callback
            // that follows does not send a second state change.
            isClickPause = true;
            sendPlayState(true);
        });

        mPlayBack.setOnClickListener(view -> {
            notifyPlayerStateChange(906, false);
        });

        // 设置拖动监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekTime;
                int progress = seekBar.getProgress();
                // ali 播放器按毫秒跳转，其余按秒
                if (isAlPlayer()) {
                    seekTime = progress * 10 * totalTime;
                } else {
                    seekTime = progress * totalTime / 100;
                }
                IMIEventVideoView.getInstance().seekTo(seekTime);
            }
        });
    }

    private boolean isAlPlayer() {
        // True for Ali devices and also whenever the manager is in playback mode; either case
        // makes positions count in milliseconds.
        return deviceInfo.isAli() || IMIEventManager.getInstance().isPlayback();
    }

    /**
     * 发送状态
     *
     * @param eventCode 改变编码
     * @param isState   改变状态
     */
    private void notifyPlayerStateChange(int eventCode, boolean isState) {
        // Every event carries one boolean under "arg1"; the bundle comes from BundlePool rather
        // than being created here.
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", isState);
        doReceiverEvent(eventCode, bundle);
    }

    /**
     * 发送更新状态
     * @param isPause 是否暂停
     */
    private void sendPlayState(boolean isPause) {
        Log.d(TAG, "sendPlayState isPause: " + isPause);
        // Posted to the main thread handler so the view change and the event run there even when
        // called from a player callback; the bottom bar is hidden in both pause cases.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            bottomView.setVisibility(View.GONE);
            notifyPlayerStateChange(907, isPause);
        });
    }

    /**
     * 恢复播放
     */
    private void handleResumePlayer() {
        // Brings the bar back only after a pause the user chose, then clears the flag for the next
        // cycle.
        if (isClickPause) {
            bottomView.setVisibility(View.VISIBLE);
        }
        isClickPause = false;
    }

    /**
     * 更新进度
     *
     * @param bundle 数据
     */
    private void updateSeekBar(Bundle bundle) {
        // The position may be absent, a Double or a Long; any other type fails the Long cast
        // below.
        Object currentPosition = bundle.get("currentTime");
        if (null == currentPosition) {
            return;
        }

        //将currentPosition转为double
        double currentTime;
        if (currentPosition instanceof Double) {
            currentTime = (double) currentPosition;
        } else {
            currentTime = ((Long) currentPosition) * 1.0;
        }
        // In millisecond mode, 90500 becomes 90.5 seconds, which is truncated and shown as
        // "01:30".
        if (isAlPlayer()) { // ali 播放器为毫秒，转为秒
            currentTime /= 1000;
        }
        // 设置为 -1
        if (-1 == currentTime) {
            currentTime = -1;
        }
        tvPlayTime.setText(getMmSsDuration((int) currentTime));
        // 设置进度条的百分比
        if (this.totalTime > 0) {
            seekBar.setProgress((int) (currentTime * 100 / this.totalTime));
        }
    }

    /**
     * 初始播放的时间信息
     * @param bundle
     */
    private void initPlayTotalTime(Bundle bundle) {
        // Marks playback as previewed, shows the bar and resets progress before reading the new
        // length.
        isPreview = true;
        bottomView.setVisibility(View.VISIBLE);
        // 设置为 0
        seekBar.setProgress(0);
        Object duration = bundle.get("duration");
        if (duration != null) {
            // When present, the duration must be an Integer; without it, the previous totalTime
            // and label stay as they were.
            int totalTime = (int) duration;
            this.totalTime = totalTime;
            // 设置总时间
            tvTotalTime.setText(getMmSsDuration(totalTime));
        }
    }

    /**
     * 播放状态改变
     * @param event 播放返回码
     * @param bundle 返回传递自定义数据
     */
    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        Ilog.i(TAG, "onPlayerEvent eventCode " + event + " bundle " + bundle);
        switch (event) {

            case OnPlayerEventListener.PLAYER_EVENT_ON_READY: // 初始总时间
                initPlayTotalTime(bundle);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS_CHANGE: // 进度
                updateSeekBar(bundle);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                handleResumePlayer();
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                // A pause or stop the user did not start is reported as sendPlayState(false); one
                // the user started was already reported by the pause button.
                if (!isClickPause) {
                    sendPlayState(false);
                }
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        Log.e(TAG, "onErrorEvent eventCode: " + eventCode);
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        Log.e(TAG, "onReceiverData eventCode: " + eventCode);
        // Orientation is read from the current resources, not from the bundle. Portrait checks and
        // shows the full-screen box and hides back; landscape does the reverse.
        if (eventCode == 2007) { // 屏幕方向改变
            int orientation = mContext.getResources().getConfiguration().orientation;
            boolean isLink = orientation == Configuration.ORIENTATION_PORTRAIT;
            mFull.setChecked(isLink);
            mFull.setVisibility(isLink ? View.VISIBLE : View.GONE);
            mPlayBack.setVisibility(isLink ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sound box is checked when the player is not muted, and the same value is sent under
        // code 902, just as a user tap on the box would send it.
        boolean mute = !mPlayer.isMute();
        mVoice.setChecked(mute);
        notifyPlayerStateChange(902, mute);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public String getName() {
        return "controller_cover";
    }
}
