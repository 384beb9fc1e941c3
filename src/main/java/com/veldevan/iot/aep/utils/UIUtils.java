package com.veldevan.iot.aep.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldevan.common.model.enums.SDKType;
import com.veldevan.iot.login.R;

public class UIUtils {
    public static boolean isGoogleLogin(SDKType sdkType) {
        if(SDKType.TYPE_GOOGLE == sdkType){
            return true;
        }
        return false;
    }

    /**
     * Does nothing if either view is null. When show is true the region hint is shown and the
     * divider drawable switches to match.
     */
    public static void showAccountRegionHint(boolean show, LinearLayout mRootContainer, TextView mTvAccountRegionHint){
        if(mRootContainer == null || mTvAccountRegionHint == null){
            return;
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        mTvAccountRegionHint.setVisibility(visibility);
        mRootContainer.setDividerDrawable(ContextCompat.getDrawable(mRootContainer.getContext(), show ? R.drawable.login_devide_line_hint : R.drawable.login_devide_line));
    }
}
