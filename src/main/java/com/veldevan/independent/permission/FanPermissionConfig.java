/*
 * Fluent options for one permission check and the means of carrying them into
 * FanPermissionFragment. Setters return this; buildConfig stores the object back into its
 * FanPermissionUtils and returns that utils. Parceling writes the plain options plus the utils'
 * numeric key, and reading looks that key up in FanPermissionUtils' live map, so the utils object
 * and the UI listener come back only in the same process while the check is registered, from
 * startCheckPermission until a result is reported. In any other case both are null after the
 * object is read back.
 */
package com.veldevan.independent.permission;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.StringRes;

import com.veldevan.common.application.BaseApp;

/**
 * Options of one permission check. It travels to FanPermissionFragment in the fragment arguments;
 * the owning FanPermissionUtils and the UI listener are kept in memory only.
 */
public class FanPermissionConfig implements Parcelable {

    public interface OnForceUIActionListener {
        void onCancel(View view);

        void onGoto(View view);
    }

    private boolean forceAllPermissionsGranted;
    /**
     * Defaults to true, so the cancel button shows unless it is turned off.
     */
    private boolean cancelBtnShow = true;
    private String askDialogTips;
    private String forceDeniedPermissionTips;
    private String negativeText;
    private String positiveText;

    /**
     * transient has no effect on Parcelable; these two fields count as memory-only because
     * writeToParcel does not write them.
     */
    private transient FanPermissionUtils permissionUtils;
    private transient OnForceUIActionListener onUIActionListener;

    public FanPermissionConfig(FanPermissionUtils permissionUtils) {
        this.permissionUtils = permissionUtils;
    }

    protected FanPermissionConfig(Parcel in) {
        // Reads must follow writeToParcel's order exactly: two flag bytes, four strings, then the
        // key; a change on one side needs the same change on the other.
        forceAllPermissionsGranted = in.readByte() != 0;
        cancelBtnShow = in.readByte() != 0;
        askDialogTips = in.readString();
        forceDeniedPermissionTips = in.readString();
        negativeText = in.readString();
        positiveText = in.readString();
        // the owning utils object is looked up by identity when the config was written in
        // this process (the usual case: the fragment reads its arguments right away)
        long key = in.readLong();
        permissionUtils = FanPermissionUtils.find(key);
        if (permissionUtils != null) {
            // The listener comes from the config the utils holds now, not from this parcel, so it
            // is whatever buildConfig or setCheckConfig stored last.
            onUIActionListener = permissionUtils.getCheckConfig().onUIActionListener;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (forceAllPermissionsGranted ? 1 : 0));
        dest.writeByte((byte) (cancelBtnShow ? 1 : 0));
        dest.writeString(askDialogTips);
        dest.writeString(forceDeniedPermissionTips);
        dest.writeString(negativeText);
        dest.writeString(positiveText);
        // 0 marks a config without an owner; FanPermissionUtils hands out keys starting at 1, so
        // find(0) returns null.
        dest.writeLong(permissionUtils == null ? 0 : permissionUtils.getKey());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FanPermissionConfig> CREATOR = new Creator<FanPermissionConfig>() {
        @Override
        public FanPermissionConfig createFromParcel(Parcel in) {
            return new FanPermissionConfig(in);
        }

        @Override
        public FanPermissionConfig[] newArray(int size) {
            return new FanPermissionConfig[size];
        }
    };

    /**
     * Ends the option chain and hands back the utils object that starts the check.
     */
    public FanPermissionUtils buildConfig() {
        // Without a utils object nothing is stored and null is returned.
        if (permissionUtils != null) {
            permissionUtils.setCheckConfig(this);
        }
        return permissionUtils;
    }

    public boolean isForceAllPermissionsGranted() {
        return forceAllPermissionsGranted;
    }

    public FanPermissionConfig setForceAllPermissionsGranted(boolean forceAllPermissionsGranted) {
        this.forceAllPermissionsGranted = forceAllPermissionsGranted;
        return this;
    }

    public boolean isCancelBtnShow() {
        return cancelBtnShow;
    }

    public FanPermissionConfig setCancelButtonShow(boolean cancelBtnShow) {
        this.cancelBtnShow = cancelBtnShow;
        return this;
    }

    public String getAskDialogTips() {
        return askDialogTips;
    }

    public FanPermissionConfig setAskDialogTips(String askDialogTips) {
        this.askDialogTips = askDialogTips;
        return this;
    }

    public String getForceDeniedPermissionTips() {
        return forceDeniedPermissionTips;
    }

    public FanPermissionConfig setForceDeniedPermissionTips(String forceDeniedPermissionTips) {
        this.forceDeniedPermissionTips = forceDeniedPermissionTips;
        return this;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public FanPermissionConfig setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public FanPermissionConfig setNegativeText(@StringRes int negativeText) {
        // Resolves the resource at once through BaseApp's context, so the text is fixed in the
        // language in use at the time of this call.
        this.negativeText = BaseApp.getContext().getString(negativeText);
        return this;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public FanPermissionConfig setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public OnForceUIActionListener getOnUIActionListener() {
        return onUIActionListener;
    }

    public FanPermissionConfig setOnUIActionListener(OnForceUIActionListener onUIActionListener) {
        // Kept in memory only; it reaches the fragment through the owning utils, as the parcel
        // constructor shows.
        this.onUIActionListener = onUIActionListener;
        return this;
    }
}
