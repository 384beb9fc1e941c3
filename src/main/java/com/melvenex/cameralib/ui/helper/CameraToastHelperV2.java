/*
 * Shows toasts inside per-type container views supplied through initView, keeping one inflated
 * ToastView per type for reuse. createToast dispatches on the type to a builder, and every builder
 * goes through putCacheView, which inflates on a cache miss, empties the container and attaches
 * the view. initView must come first, because creating and dismissing both read the container map.
 * dismissToast hides one type, while dismissToastAll hides everything and empties the cache, so
 * the next create inflates fresh views.
 */
package com.melvenex.cameralib.ui.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.view.ToastView;

import java.util.LinkedHashMap;
import java.util.Map;

public class CameraToastHelperV2 implements ICameraToastHelper<ToastView> {

    private Activity context;
    /**
     * Keyed by the type each builder passes to putCacheView. For example, commToast is always
     * cached under RECORD_TIME.
     */
    private Map<ToastType, ToastView> mViewMapCache = new LinkedHashMap<ToastType, ToastView>();
    /**
     * Containers come from initView; until it is called this is null.
     */
    private Map<ToastType, View> mViewMap;


    public CameraToastHelperV2(Activity activity) {
        context = activity;
    }


    /**
     * Inflates with no parent, so the passed layout params decide the size. Emptying the container
     * first detaches a cached view that is still in it; adding a view that already has a parent
     * throws.
     */
    private ToastView putCacheView(ToastType toastType, FrameLayout.LayoutParams layoutParams, int layoutId) {
        ToastView toastView = mViewMapCache.get(toastType);

        if (toastView == null) {
            toastView = (ToastView) context.getLayoutInflater().inflate(layoutId, null);
            mViewMapCache.put(toastType, toastView);
        }
        ViewGroup viewGroup = (ViewGroup) mViewMap.get(toastType);
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.addView(toastView, layoutParams);
        toastView.setVisibility(View.VISIBLE);
        return toastView;
    }

    private ToastView createToastHint() {
        // -1 is MATCH_PARENT, so the hint fills its container; it shows a fixed icon and text and
        // is given a dismiss of 500.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        ToastView toastView = putCacheView(ToastType.SPEAK_HINT, layoutParams, R.layout.camera_speak_hint_toast);
        toastView.setIconRes(R.drawable.long_click_hint_icon);
        toastView.setMessage(R.string.long_press_intercom_string);
        toastView.dismiss(500);

        return toastView;
    }

    private ToastView createAudioToast() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // Starts at state_voice_00, the same icon as level 0 in the speak helper's volume array;
        // reset is called on each show of the cached view.
        ToastView toastView = putCacheView(ToastType.SPEAK, layoutParams, R.layout.camera_speak_toast);
        toastView.setShowTime(true);
        toastView.setIconRes(R.drawable.state_voice_00);
        toastView.setMessage(R.string.camera_speaking);
        toastView.reset();

        return toastView;
    }

    private ToastView createCommToast(int iconRes, int msg, final int type, View.OnClickListener onClickListener, int dismiss, boolean showTime, int layoutRes) {
        // -2 is WRAP_CONTENT: full height, width sized to content and centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -1);
        layoutParams.gravity = Gravity.CENTER;

        // Cached under RECORD_TIME no matter which caller builds it.
        ToastView toastView = putCacheView(ToastType.RECORD_TIME, layoutParams, layoutRes);
        toastView.setMessage(msg);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconRes(iconRes);
        toastView.setIconOnClickListener(onClickListener);
        toastView.setShowTime(showTime);
        toastView.dismiss(dismiss);

        return toastView;
    }

    private ToastView createRecord(int iconRes, int msg, final int type, View.OnClickListener onClickListener, int dismiss, boolean showTime, int layoutRes) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -1);
        layoutParams.gravity = Gravity.CENTER;

        // Cached under RECORD_FINISH; the message text is not set here.
        ToastView toastView = putCacheView(ToastType.RECORD_FINISH, layoutParams, layoutRes);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconRes(iconRes);
        toastView.setIconOnClickListener(onClickListener);
        toastView.setShowTime(showTime);
        toastView.dismiss(dismiss);

        return toastView;
    }

    private ToastView createSnap(int iconRes, int msg, final int type, View.OnClickListener onClickListener, int dismiss, boolean showTime, int layoutRes) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // Full-size container slot cached under SNAP_FINISH.
        ToastView toastView = putCacheView(ToastType.SNAP_FINISH, layoutParams, layoutRes);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconRes(iconRes);
        toastView.setIconOnClickListener(onClickListener);
        toastView.setShowTime(showTime);
        toastView.dismiss(dismiss);

        return toastView;
    }

    public ToastView commToast() {
        // Uses the camera_toast2 layout with a message of 0 and a dismiss of 0.
        return createCommToast(R.drawable.std_tittlebar_main_device_massage_point, 0, 0, null, 0, false, R.layout.camera_toast2);
    }


    @Override
    public ToastView createToast(ToastType toastType, View.OnClickListener onClickListener) {
        ToastView toastView = null;
        switch (toastType) {
            case DEFAULT:
                toastView = defaultToast();
                break;
            case RECORD_TIME:
                toastView = commToast();
                break;
            case RECORD_FINISH:
                toastView = createRecordToast(onClickListener);
                break;
            case SNAP_FINISH:
                toastView = createSnapToast(onClickListener);
                break;
            case SPEAK:
                toastView = createAudioToast();
                break;
            case SPEAK_HINT:
                toastView = createToastHint();
                break;
        }

        toastView.onFinishTemporaryDetach();

        return toastView;
    }


    /**
     * No message is set here; callers such as the speak helper set it on the returned view. The
     * dismiss value is 1000.
     */
    public ToastView defaultToast() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -1);
        layoutParams.gravity = Gravity.CENTER;
        ToastView toastView = putCacheView(ToastType.DEFAULT, layoutParams, R.layout.camera_toast2);
        toastView.dismiss(1000);
        toastView.setVisibility(View.VISIBLE);


        return toastView;
    }

    public ToastView createRecordToast(View.OnClickListener onClickListener) {
        // Record and snap toasts share the camera_snap_toast layout and a dismiss of 2000.
        return createRecord(0, R.string.camera_video_record_success, R.string.show, onClickListener, 2000, false, R.layout.camera_snap_toast);
    }

    public ToastView createSnapToast(View.OnClickListener onClickListener) {
        return createSnap(0, R.string.camera_snapshot_save_success, R.string.show, onClickListener, 2000, false, R.layout.camera_snap_toast);
    }


    @Override
    public void dismissToast(ToastType toastType) {
        ViewGroup viewGroup = (ViewGroup) mViewMap.get(toastType);
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.GONE);
        }
        View view = mViewMapCache.get(toastType);
        if (view != null) {
            view.setVisibility(View.GONE);

        }

    }

    @Override
    public void dismissToastAll() {
        // Hides every container, including those for types never shown.
        for (ToastType toastType : mViewMap.keySet()) {
            ViewGroup viewGroup = (ViewGroup) mViewMap.get(toastType);
            if (viewGroup != null) {
                viewGroup.removeAllViews();
                viewGroup.setVisibility(View.GONE);
            }
        }
        for (ToastType toastType : mViewMapCache.keySet()) {
            ViewGroup viewGroup = (ViewGroup) mViewMapCache.get(toastType);
            if (viewGroup != null) {
                viewGroup.setVisibility(View.GONE);
            }
        }
        // Emptying the cache means every type is inflated again on its next create.
        mViewMapCache.clear();
    }

    @Override
    public void initView(Map<ToastType, View> rootView) {
        // Must be called before any create or dismiss call.
        mViewMap = rootView;
    }

    @Override
    public void onDestroy() {
        // Only the cache is dropped; views already added to containers stay attached.
        mViewMapCache.clear();
    }


}
