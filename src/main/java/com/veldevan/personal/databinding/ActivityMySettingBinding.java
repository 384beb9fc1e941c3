/*
 * Gives typed access to the views of the activity_my_setting layout, a settings screen built from
 * clickable RelativeLayout rows with their label TextViews plus a TextView used as btnLogout. It
 * also provides static methods to inflate that layout or bind to an existing one. Each factory
 * reaches a ViewDataBinding call keyed by R.layout.activity_my_setting. That call creates the
 * binding and passes the located views to the protected constructor, which stores each one in a
 * final public field. The overloads without a component argument add DataBindingUtil's default
 * component and forward to the deprecated overloads that take one. No layout variables exist, so
 * the class holds only view references.
 */
package com.veldevan.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.personal.R;

/**
 * Abstract, so only a subclass that has located the views can create it. Callers read the public
 * fields directly, and the annotations promise each one is non-null.
 */
public abstract class ActivityMySettingBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnLogout;
    @NonNull
    public final RelativeLayout settingAppSetting;
    @NonNull
    public final RelativeLayout settingClearCache;
    @NonNull
    public final RelativeLayout settingCreateGesture;
    @NonNull
    public final RelativeLayout settingLanguage;
    @NonNull
    public final RelativeLayout settingServiceCodeChoose;
    @NonNull
    public final RelativeLayout settingUploadLog;
    @NonNull
    public final TextView tvAppSetting;
    @NonNull
    public final TextView tvClearCache;
    @NonNull
    public final TextView tvCommSettingTab;
    @NonNull
    public final TextView tvCreateGesture;
    @NonNull
    public final TextView tvCreateGestureNext;
    @NonNull
    public final TextView tvLanguage;
    @NonNull
    public final TextView tvLanguageNext;
    @NonNull
    public final TextView tvMessageNotifyTab;
    @NonNull
    public final TextView tvServiceCodeChoose;
    @NonNull
    public final TextView tvServiceCodeChooseNext;
    @NonNull
    public final TextView tvUclearCacheNext;
    @NonNull
    public final TextView tvUploadLog;
    @NonNull
    public final TextView tvUploadLogNext;

    /**
     * The parameters follow alphabetical field order; tvUclearCacheNext, for instance, sits
     * between tvServiceCodeChooseNext and tvUploadLog. Most arguments share the types TextView or
     * RelativeLayout, so the compiler cannot catch a misordered call. _localFieldCount is the
     * number of observable fields, handed on to ViewDataBinding.
     */
    protected ActivityMySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView btnLogout, RelativeLayout settingAppSetting, RelativeLayout settingClearCache,
            RelativeLayout settingCreateGesture, RelativeLayout settingLanguage,
            RelativeLayout settingServiceCodeChoose, RelativeLayout settingUploadLog, TextView tvAppSetting,
            TextView tvClearCache, TextView tvCommSettingTab, TextView tvCreateGesture, TextView tvCreateGestureNext,
            TextView tvLanguage, TextView tvLanguageNext, TextView tvMessageNotifyTab, TextView tvServiceCodeChoose,
            TextView tvServiceCodeChooseNext, TextView tvUclearCacheNext, TextView tvUploadLog,
            TextView tvUploadLogNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnLogout = btnLogout;
        this.settingAppSetting = settingAppSetting;
        this.settingClearCache = settingClearCache;
        this.settingCreateGesture = settingCreateGesture;
        this.settingLanguage = settingLanguage;
        this.settingServiceCodeChoose = settingServiceCodeChoose;
        this.settingUploadLog = settingUploadLog;
        this.tvAppSetting = tvAppSetting;
        this.tvClearCache = tvClearCache;
        this.tvCommSettingTab = tvCommSettingTab;
        this.tvCreateGesture = tvCreateGesture;
        this.tvCreateGestureNext = tvCreateGestureNext;
        this.tvLanguage = tvLanguage;
        this.tvLanguageNext = tvLanguageNext;
        this.tvMessageNotifyTab = tvMessageNotifyTab;
        this.tvServiceCodeChoose = tvServiceCodeChoose;
        this.tvServiceCodeChooseNext = tvServiceCodeChooseNext;
        this.tvUclearCacheNext = tvUclearCacheNext;
        this.tvUploadLog = tvUploadLog;
        this.tvUploadLogNext = tvUploadLogNext;
    }

    /**
     * Inflates with a known parent using DataBindingUtil.getDefaultComponent(), which returns null
     * unless the app registered a default component.
     */
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.activity_my_setting against root. With attachToRoot false, root only
        // provides layout parameters, and the returned root view must still be added by the
        // caller.
        return ViewDataBinding.<ActivityMySettingBinding>inflateInternal(inflater, R.layout.activity_my_setting, root, attachToRoot, component);
    }

    /**
     * For a parentless hierarchy, such as an activity's content view.
     */
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passing a null parent and false leaves the returned root view unattached and without
        // parent layout parameters, so the caller typically passes getRoot() to setContentView.
        return ViewDataBinding.<ActivityMySettingBinding>inflateInternal(inflater, R.layout.activity_my_setting, null, false, component);
    }

    /**
     * Attaches to a view that already holds an inflated activity_my_setting hierarchy rather than
     * inflating again.
     */
    public static ActivityMySettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMySettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view is the root of an activity_my_setting hierarchy, so the binding
        // found for that layout id has this type.
        return (ActivityMySettingBinding)bind(component, view, R.layout.activity_my_setting);
    }
}
