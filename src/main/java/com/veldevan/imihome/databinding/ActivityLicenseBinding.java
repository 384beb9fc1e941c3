/*
 * Exposes non-null, final references to the views of the activity_license layout, plus static
 * factories that build the binding. Factories without a component fetch DataBindingUtil's default
 * component and forward to the overloads that take one. Those overloads pass
 * R.layout.activity_license to ViewDataBinding's bind or inflateInternal and cast the result. The
 * text views are AppCompatTextView rather than plain TextView, and tbPlan is a ToggleButton, so
 * the subclass casts that fill these fields need those exact widget types in the layout.
 */
package com.veldevan.imihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihome.R;

public abstract class ActivityLicenseBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView btnRevoke;
    @NonNull
    public final LinearLayout itemRootLl;
    @NonNull
    public final LinearLayout llUserExperiencePlan;
    @NonNull
    public final RelativeLayout rlLicenseRoot;
    @NonNull
    public final RelativeLayout rlPrivacyRoot;
    /**
     * Because this is a ToggleButton, its checked state can be read and changed with isChecked and
     * setChecked.
     */
    @NonNull
    public final ToggleButton tbPlan;
    /**
     * Gives only View-level access to the title bar; anything more specific needs a cast by the
     * caller.
     */
    @NonNull
    public final View titleBar;
    @NonNull
    public final AppCompatTextView tvLicenseRoot;
    @NonNull
    public final AppCompatTextView tvLicenseRootNext;
    @NonNull
    public final AppCompatTextView tvPrivacyRoot;
    @NonNull
    public final AppCompatTextView tvPrivacyRootNext;
    @NonNull
    public final AppCompatTextView tvUserExperiencePlanSubTitle;
    @NonNull
    public final AppCompatTextView tvUserExperiencePlanTitle;
    /**
     * Sets up ViewDataBinding with component, root and local field count before filling the
     * fields. The view parameters follow alphabetical field-name order, which the subclass must
     * match slot by slot.
     */
    protected ActivityLicenseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatTextView btnRevoke, LinearLayout itemRootLl, LinearLayout llUserExperiencePlan,
        RelativeLayout rlLicenseRoot, RelativeLayout rlPrivacyRoot, ToggleButton tbPlan,
        View titleBar, AppCompatTextView tvLicenseRoot, AppCompatTextView tvLicenseRootNext,
        AppCompatTextView tvPrivacyRoot, AppCompatTextView tvPrivacyRootNext,
        AppCompatTextView tvUserExperiencePlanSubTitle,
        AppCompatTextView tvUserExperiencePlanTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnRevoke = btnRevoke;
        this.itemRootLl = itemRootLl;
        this.llUserExperiencePlan = llUserExperiencePlan;
        this.rlLicenseRoot = rlLicenseRoot;
        this.rlPrivacyRoot = rlPrivacyRoot;
        this.tbPlan = tbPlan;
        this.titleBar = titleBar;
        this.tvLicenseRoot = tvLicenseRoot;
        this.tvLicenseRootNext = tvLicenseRootNext;
        this.tvPrivacyRoot = tvPrivacyRoot;
        this.tvPrivacyRootNext = tvPrivacyRootNext;
        this.tvUserExperiencePlanSubTitle = tvUserExperiencePlanSubTitle;
        this.tvUserExperiencePlanTitle = tvUserExperiencePlanTitle;
    }

    /**
     * For a view already inflated from activity_license, using the default component.
     */
    public static ActivityLicenseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityLicenseBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityLicenseBinding)bind(component, view, R.layout.activity_license);
    }
    @Deprecated
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot go unchanged to inflateInternal; with attachToRoot true, the new
        // views are added under root.
        return (ActivityLicenseBinding)inflateInternal(inflater, R.layout.activity_license, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent and attachToRoot false leave the returned root detached until the caller
        // adds it somewhere.
        return (ActivityLicenseBinding)inflateInternal(inflater, R.layout.activity_license, null, false, component);
    }
}
