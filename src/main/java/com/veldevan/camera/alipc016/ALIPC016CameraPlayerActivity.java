/*
 * Camera player screen for the ALIPC016 model, built on the shared CameraPlayerActivity. It adds a
 * live retry error cover to the video view and chooses the intercom audio format from a device
 * property. It also hides the landscape playback view. After the parent's initData, it may offer a
 * free cloud storage plan in a dialog, at most once per calendar day for each user and device. A
 * per-device SharedPreferences timestamp, written when the dialog is cancelled, enforces that
 * daily limit. Subclasses for other models override the audio choice.
 */
package com.veldevan.camera.alipc016;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.veldevan.audio.AudioParams;
import com.veldevan.camera.R;
import com.veldevan.camera.activity.CameraPlayerActivity;
import com.veldevan.camera.view.ImiGiveCloudDialog;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlan;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlanInfoResult;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.component.ALiveRetryErrorComponent;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.math.BigDecimal;

public class ALIPC016CameraPlayerActivity extends CameraPlayerActivity {

    /**
     * Key prefix; the stored key appends the user id, inside a preferences file named after the
     * device id, so each user and device pair has its own timestamp.
     */
    public final static String SP_KEY_GIVE_CLOUD_STATE = "sp_key_give_cloud_state";


    //region  辅助方法
    public static Intent createIntent(Context context) {
        return new Intent(context, ALIPC016CameraPlayerActivity.class);
    }

    /**
     * 判断当天是否有存在赠送套
     */
    private boolean getGiveCloudState() {
        // Without device info or a user id this returns true, which suppresses the dialog and also
        // keeps initData from reading isShare on a null mDeviceInfo.
        if (mDeviceInfo != null && mUserID != null) {
            SharedPreferences sp = getSharedPreferences(mDeviceInfo.mDeviceId, Context.MODE_PRIVATE);
            long oldMillis = sp.getLong(SP_KEY_GIVE_CLOUD_STATE + mUserID, 0);
            // Compares calendar dates, not elapsed time. A missing entry reads as 0, whose date
            // never matches today, so the first visit gives false and the dialog may show. A
            // cancel at 23:59 stops showing it only until midnight.
            if (TimeUtils.millis2String(System.currentTimeMillis(), "yyyy/MM/dd").equals(TimeUtils.millis2String(oldMillis, "yyyy/MM/dd"))) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private boolean saveGiveCloudState() {
        if (mDeviceInfo != null && mUserID != null) {
            SharedPreferences sp = getSharedPreferences(mDeviceInfo.mDeviceId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(SP_KEY_GIVE_CLOUD_STATE + mUserID, System.currentTimeMillis());
            // commit writes synchronously and returns whether the write succeeded; the caller only
            // logs it.
            return editor.commit();
        }
        return false;
    }
    //endregion

    //region 设备相关的关键业务逻辑以及回调方法

    @Override
    protected void onVideoViewCreated(BaseVideoView videoView) {
        // Registers the error cover under a fixed key so the video view can show it when live
        // playback fails.
        videoView.addCameraViewComponent("al_live_error_cover", new ALiveRetryErrorComponent());
    }

    @Override
    protected void onVideoDataSourceSet(BaseVideoView videoView) {
        Bundle bundle = BundlePool.obtain();

        // Defaults to -1 when the device has not reported the property; then neither branch runs
        // and the bundle goes out without audio_params.
        int property = deviceProperties.getIntProperty(CameraPropertiesMethod.IntercomAudioSample, -1);
        if (property == 1) {
            bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16K_G711A);
        } else if (property == 0) {
            bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_8K_G711A);
        }
        videoView.option(999, bundle);
    }

    //endregion

    @Override
    public void initData() {
        super.initData();

        // Shared devices never get the offer, nor does anyone who already cancelled it today.
        if (getGiveCloudState() || mDeviceInfo.isShare) {
            //1、当天不需要弹窗；2、共享设备不需要弹窗
            return;
        }
        // querring is the available freebies
        IMIServerCloudApi.getInstance().getCloudFreePlanInfo(mDeviceInfo.getDeviceId(), mDeviceInfo.getModel(), new ImiCallback<CloudFreePlanInfoResult>() {
            @Override
            public void onSuccess(CloudFreePlanInfoResult cloudFreePlanInfoResult) {
                if (cloudFreePlanInfoResult.isAble()) {
                    // Price and currency arrive as text and go through parsePrice and
                    // parseCurrency, so bad values become 0 instead of throwing.
                    showGiveCloudDialog(cloudFreePlanInfoResult.getPlan().getId(), parsePrice(cloudFreePlanInfoResult.getPlan().getMarketPrice()), cloudFreePlanInfoResult.getPlan().getPlanName(), cloudFreePlanInfoResult.getDeviceName(), parseCurrency(cloudFreePlanInfoResult.getCurrency()));
                }
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        playbackLandView.setVisibility(View.GONE);
    }

    private void showGiveCloudDialog(final Integer id, final double pirce, final String plan, final String deviceName, int currency) {
        Ilog.d(TAG, "id=" + id + ",pirce=" + pirce + ",plan=" + plan+",deviceName="+deviceName);
        // The query callback can arrive after the user has left the screen, and showing a dialog
        // on a finishing activity is avoided.
        if (isFinishing()) {
            //Activity被销毁了，不再显示
            return;
        }
        ImiGiveCloudDialog giveCloudDialog = ImiGiveCloudDialog.show(activity());
        giveCloudDialog.setCanceledOnTouchOutside(false);
        // Building the BigDecimal from the double's string form keeps the short decimal text; for
        // example, 19.90 gives "19.9" and 20.0 gives "20" after stripping.
        BigDecimal value = new BigDecimal(String.valueOf(pirce));
        String priceStr = value.stripTrailingZeros().toPlainString();
        // Currency 1 is prefixed with ¥ and 2 with USD$; any other value, including 0 from an
        // unreadable code, uses a different format string with the bare number. Each form is
        // wrapped in dashes.
        if (currency == 1) {
            giveCloudDialog.setMarketPrice("-" + String.format(getResources().getString(R.string.cloud_give_price_str_raw), "¥" + priceStr) + "-");
        } else if (currency == 2) {
            giveCloudDialog.setMarketPrice("-" + String.format(getResources().getString(R.string.cloud_give_price_str_raw), "USD$" + priceStr) + "-");
        } else {
            giveCloudDialog.setMarketPrice("-" + String.format(getResources().getString(R.string.cloud_give_price_str), priceStr) + "-");
        }
        giveCloudDialog.setPlanName(plan);
        giveCloudDialog.setOnClickDecisionListener(new ImiGiveCloudDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                // Only cancelling records today's date; accepting does not, so the daily check
                // does not count an accepted offer.
                boolean result = saveGiveCloudState();
                Ilog.d(TAG, "free cloud storage plan give cancel save state " + result);
            }

            @Override
            public void onClickOk(View view) {
                // Claims the plan using the id and device name taken from the earlier query
                // result; the outcome is shown only as a toast.
                IMIServerCloudApi.getInstance().drawCloudFreePlan(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId(), id, deviceName, new ImiCallback<CloudFreePlan>() {
                    @Override
                    public void onSuccess(CloudFreePlan o) {
                        Ilog.d(TAG, "free cloud storage plan give success orderid= " + o);
                        ToastUtil.showMessage(activity(), getResources().getString(R.string.imi_get_success), 1);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtil.showMessage(activity(), R.string.action_fail);
                    }
                });
            }
        });
    }

    /** The plan's market price as a number (the server sends it as text); 0 when unreadable. */
    private static double parsePrice(String price) {
        try {
            return price == null ? 0 : Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The currency code (1, 2, ...) the server sends as text; 0 when unreadable. */
    private static int parseCurrency(String currency) {
        try {
            return currency == null ? 0 : Integer.parseInt(currency.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
