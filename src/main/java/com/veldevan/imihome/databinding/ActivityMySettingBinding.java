/*
 * Holds non-null, final references to the views of the activity_my_setting layout: six
 * RelativeLayouts, fourteen TextViews and one plain View. It also provides static factories that
 * produce the binding. Factories without a component look up DataBindingUtil's default component
 * and delegate to the overloads that take one. Those overloads pass R.layout.activity_my_setting
 * to ViewDataBinding's bind or inflateInternal and cast the result to this abstract type. Every
 * field is assigned once in the constructor, so a view reference never changes for the life of the
 * binding.
 */
package com.veldevan.imihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihome.R;

public abstract class ActivityMySettingBinding extends ViewDataBinding {
    /**
     * Typed TextView, so only TextView methods such as setText and setOnClickListener are
     * available without a cast.
     */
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
    /**
     * Declared as plain View, so no widget-specific methods are available on the title bar here.
     */
    @NonNull
    public final View titleBar;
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
     * Assigns each of the 21 view arguments to its same-named field, after ViewDataBinding is set
     * up with the component, root and local field count. The parameters run in alphabetical order
     * of field name, which a subclass must match argument by argument.
     */
    protected ActivityMySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView btnLogout, RelativeLayout settingAppSetting, RelativeLayout settingClearCache,
        RelativeLayout settingCreateGesture, RelativeLayout settingLanguage,
        RelativeLayout settingServiceCodeChoose, RelativeLayout settingUploadLog, View titleBar,
        TextView tvAppSetting, TextView tvClearCache, TextView tvCommSettingTab,
        TextView tvCreateGesture, TextView tvCreateGestureNext, TextView tvLanguage,
        TextView tvLanguageNext, TextView tvMessageNotifyTab, TextView tvServiceCodeChoose,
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
        this.titleBar = titleBar;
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
     * Binds a view already inflated from activity_my_setting, using the default component.
     */
    public static ActivityMySettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards root and attachToRoot unchanged; the component is the only thing this overload
        // adds.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityMySettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id is fixed to activity_my_setting here, and the returned binding is cast to
        // this type.
        return (ActivityMySettingBinding)bind(component, view, R.layout.activity_my_setting);
    }
    @Deprecated
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true, the inflated views are added under root; otherwise the new
        // root stays detached.
        return (ActivityMySettingBinding)inflateInternal(inflater, R.layout.activity_my_setting, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortest form: default component and no parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityMySettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent and attachToRoot false leave the new root unattached, so the caller must
        // add binding.getRoot() to a window or parent.
        return (ActivityMySettingBinding)inflateInternal(inflater, R.layout.activity_my_setting, null, false, component);
    }
}
