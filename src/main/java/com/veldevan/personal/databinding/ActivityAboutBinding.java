/*
 * Holds typed references to the views of the activity_about layout, and provides the static entry
 * points that either inflate that layout or attach to a view that already contains it. Callers go
 * through inflate or bind. Both routes pass through ViewDataBinding, which builds the binding and
 * hands each located view to the protected constructor, where it is stored once in a final public
 * field. The overloads without a component argument fill in DataBindingUtil's default component
 * and forward to the deprecated overloads that take one explicitly. The layout declares no
 * variables, so the class carries only view references.
 */
package com.veldevan.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.personal.R;

/**
 * Abstract, so only a subclass can construct it and supply the located views. Callers then read
 * the public fields directly instead of looking views up by id, and the annotations promise that
 * none of them is null.
 */
public abstract class ActivityAboutBinding extends ViewDataBinding {
    @NonNull
    public final TextView aboutAppVersion;
    @NonNull
    public final TextView aboutIcp;
    @NonNull
    public final ImageView imiLogoImg;
    @NonNull
    public final LinearLayout itemRootLl;
    @NonNull
    public final RelativeLayout rlLicenseRoot;
    @NonNull
    public final RelativeLayout rlOfficialWebsite;
    @NonNull
    public final RelativeLayout rlPrivacyItem;
    @NonNull
    public final RelativeLayout rlPrivacyRoot;
    @NonNull
    public final RelativeLayout rlScore;
    @NonNull
    public final TextView tvCopyright;
    @NonNull
    public final TextView tvLicenseRoot;
    @NonNull
    public final TextView tvLicenseRootNext;
    @NonNull
    public final TextView tvOfficialWebsite;
    @NonNull
    public final TextView tvOfficialWebsiteNext;
    @NonNull
    public final TextView tvPrivacyItem;
    @NonNull
    public final TextView tvPrivacyItemNext;
    @NonNull
    public final TextView tvPrivacyRoot;
    @NonNull
    public final TextView tvPrivacyRootNext;
    @NonNull
    public final TextView tvScore;
    @NonNull
    public final TextView tvScoreNext;

    /**
     * Views arrive in alphabetical field order, not in layout order. A subclass must pass each
     * view in the matching position, or a field will point at the wrong view. _localFieldCount is
     * the number of observable fields the binding tracks, and it is handed straight to
     * ViewDataBinding.
     */
    protected ActivityAboutBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView aboutAppVersion,
            TextView aboutIcp, ImageView imiLogoImg, LinearLayout itemRootLl, RelativeLayout rlLicenseRoot,
            RelativeLayout rlOfficialWebsite, RelativeLayout rlPrivacyItem, RelativeLayout rlPrivacyRoot,
            RelativeLayout rlScore, TextView tvCopyright, TextView tvLicenseRoot, TextView tvLicenseRootNext,
            TextView tvOfficialWebsite, TextView tvOfficialWebsiteNext, TextView tvPrivacyItem,
            TextView tvPrivacyItemNext, TextView tvPrivacyRoot, TextView tvPrivacyRootNext, TextView tvScore,
            TextView tvScoreNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aboutAppVersion = aboutAppVersion;
        this.aboutIcp = aboutIcp;
        this.imiLogoImg = imiLogoImg;
        this.itemRootLl = itemRootLl;
        this.rlLicenseRoot = rlLicenseRoot;
        this.rlOfficialWebsite = rlOfficialWebsite;
        this.rlPrivacyItem = rlPrivacyItem;
        this.rlPrivacyRoot = rlPrivacyRoot;
        this.rlScore = rlScore;
        this.tvCopyright = tvCopyright;
        this.tvLicenseRoot = tvLicenseRoot;
        this.tvLicenseRootNext = tvLicenseRootNext;
        this.tvOfficialWebsite = tvOfficialWebsite;
        this.tvOfficialWebsiteNext = tvOfficialWebsiteNext;
        this.tvPrivacyItem = tvPrivacyItem;
        this.tvPrivacyItemNext = tvPrivacyItemNext;
        this.tvPrivacyRoot = tvPrivacyRoot;
        this.tvPrivacyRootNext = tvPrivacyRootNext;
        this.tvScore = tvScore;
        this.tvScoreNext = tvScoreNext;
    }

    /**
     * Preferred way to inflate with a known parent. The component comes from
     * DataBindingUtil.getDefaultComponent(), which stays null unless the app set one through
     * DataBindingUtil.setDefaultComponent.
     */
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.activity_about against root and honours attachToRoot.
        // When attachToRoot is false, root only supplies layout parameters and the new hierarchy
        // is returned unattached inside the binding.
        return ViewDataBinding.<ActivityAboutBinding>inflateInternal(inflater, R.layout.activity_about, root, attachToRoot, component);
    }

    /**
     * For a standalone hierarchy that has no parent yet, such as an activity's content view.
     */
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Uses a null parent and false, so the returned root view is attached nowhere and receives
        // no parent layout parameters. The caller must add it, for example with
        // setContentView(getRoot()).
        return ViewDataBinding.<ActivityAboutBinding>inflateInternal(inflater, R.layout.activity_about, null, false, component);
    }

    /**
     * Wraps a view that already holds an inflated activity_about hierarchy instead of inflating a
     * new one.
     */
    public static ActivityAboutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAboutBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view is the root of an activity_about hierarchy, so the binding found
        // for R.layout.activity_about has this type.
        return (ActivityAboutBinding)bind(component, view, R.layout.activity_about);
    }
}
