/*
 * Exposes typed references to the views of the activity_license layout, including a ToggleButton
 * and several AppCompatTextView rows, together with static methods to inflate that layout or bind
 * to an existing hierarchy. Every factory ends in a ViewDataBinding call keyed by
 * R.layout.activity_license. That call creates the binding and routes each located view through
 * the protected constructor into a final public field. The overloads without a component argument
 * supply DataBindingUtil's default component and delegate to the deprecated overloads that take
 * one. No layout variables exist, so only view references are held.
 */
package com.veldevan.personal.databinding;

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

import com.veldevan.personal.R;

/**
 * Abstract, so construction happens only in a subclass that knows where each view sits. The fields
 * are final and annotated non-null, so callers can use them directly after inflate or bind.
 */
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
    @NonNull
    public final ToggleButton tbPlan;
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
     * The parameter order is alphabetical by field name, and a subclass must pass views in exactly
     * this order. Swapping two arguments of the same type, such as the two RelativeLayouts, would
     * compile but wire the wrong rows.
     */
    protected ActivityLicenseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView btnRevoke, LinearLayout itemRootLl, LinearLayout llUserExperiencePlan,
            RelativeLayout rlLicenseRoot, RelativeLayout rlPrivacyRoot, ToggleButton tbPlan,
            AppCompatTextView tvLicenseRoot, AppCompatTextView tvLicenseRootNext, AppCompatTextView tvPrivacyRoot,
            AppCompatTextView tvPrivacyRootNext, AppCompatTextView tvUserExperiencePlanSubTitle,
            AppCompatTextView tvUserExperiencePlanTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnRevoke = btnRevoke;
        this.itemRootLl = itemRootLl;
        this.llUserExperiencePlan = llUserExperiencePlan;
        this.rlLicenseRoot = rlLicenseRoot;
        this.rlPrivacyRoot = rlPrivacyRoot;
        this.tbPlan = tbPlan;
        this.tvLicenseRoot = tvLicenseRoot;
        this.tvLicenseRootNext = tvLicenseRootNext;
        this.tvPrivacyRoot = tvPrivacyRoot;
        this.tvPrivacyRootNext = tvPrivacyRootNext;
        this.tvUserExperiencePlanSubTitle = tvUserExperiencePlanSubTitle;
        this.tvUserExperiencePlanTitle = tvUserExperiencePlanTitle;
    }

    /**
     * Inflates with a known parent and fills in DataBindingUtil.getDefaultComponent(), which is
     * null unless the app set a default component.
     */
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.activity_license against root. If attachToRoot is false, root
        // contributes only layout parameters and the caller must add the returned root view
        // itself.
        return ViewDataBinding.<ActivityLicenseBinding>inflateInternal(inflater, R.layout.activity_license, root, attachToRoot, component);
    }

    /**
     * For a hierarchy with no parent, such as one later passed to setContentView.
     */
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with false leaves the returned root view detached and without parent
        // layout parameters.
        return ViewDataBinding.<ActivityLicenseBinding>inflateInternal(inflater, R.layout.activity_license, null, false, component);
    }

    /**
     * Binds to an already inflated activity_license hierarchy instead of inflating a new one.
     */
    public static ActivityLicenseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLicenseBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on view being the root of an activity_license hierarchy, so the binding
        // found for that layout has this type.
        return (ActivityLicenseBinding)bind(component, view, R.layout.activity_license);
    }
}
