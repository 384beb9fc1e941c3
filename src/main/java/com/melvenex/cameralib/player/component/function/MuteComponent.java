/*
 * Keeps the mute icon in step with the player's volume. Receiver data 2005 passes its arg1 action
 * to the player's setVolume. The player's resulting mute state is then reported as receiver event
 * 902, with arg1 set to that flag. On start and resume, the same event is sent using the
 * shared-data mute flag.
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.ViewGroup;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.media.player.component.CameraViewComponent;

public class MuteComponent extends CameraViewComponent {

    /**
     * The icon follows isMute read after setVolume, not the action value itself.
     */
    private void doClickMute(int action) {
        mICameraPlayer.setVolume(action);
        updateMuteICon(mICameraPlayer.isMute());
    }

    @Override
    public int getCoverType() {
        return 102;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public String getName() {
        return "voice_cover";
    }

    @Override
    public void onReceiverData(int code, Bundle extra) {
        super.onReceiverData(code, extra);
        switch (code) {
            case 2005:
                int action = extra.getInt("arg1");
                doClickMute(action);
                break;
        }
    }

    /**
     * 设置静音效果 是否开启 禁用
     *
     * @param isMute 是否是静音
     */
    private void updateMuteICon(boolean isMute) {
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", isMute);
        doReceiverEvent(902, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMuteICon(mShareData.getShareData().isMute());
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置是否静音
        updateMuteICon(mShareData.getShareData().isMute());
    }


}
