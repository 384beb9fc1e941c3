/*
 * Holds non-null, final references to the views of the activity_about layout, and provides static
 * factories that produce the binding. Each factory without a component argument fetches
 * DataBindingUtil's default component and forwards to the overload that takes one. Those overloads
 * pass R.layout.activity_about to ViewDataBinding's bind or inflateInternal and cast the result to
 * this type. Every view field is assigned once in the constructor, so a view reference never
 * changes for the life of the binding. The class is abstract, so callers receive a concrete
 * subclass from those ViewDataBinding calls.
 */
package com.veldevan.imihome.databinding;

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

import com.veldevan.imihome.R;

public abstract class ActivityAboutBinding extends ViewDataBinding {
    @NonNull
    public final TextView aboutAppVersion;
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
    /**
     * Typed as plain View rather than a widget class, so callers get only View methods on the
     * title bar unless they cast.
     */
    @NonNull
    public final View titleBar;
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
     * Hands the binding component, root view and observed local field count to ViewDataBinding
     * first, then stores each view argument in its same-named field. The view parameters run in
     * alphabetical order of field name, and a subclass must pass its views in exactly that order.
     */
    protected ActivityAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView aboutAppVersion, ImageView imiLogoImg, LinearLayout itemRootLl,
        RelativeLayout rlLicenseRoot, RelativeLayout rlOfficialWebsite,
        RelativeLayout rlPrivacyItem, RelativeLayout rlPrivacyRoot, RelativeLayout rlScore,
        View titleBar, TextView tvCopyright, TextView tvLicenseRoot, TextView tvLicenseRootNext,
        TextView tvOfficialWebsite, TextView tvOfficialWebsiteNext, TextView tvPrivacyItem,
        TextView tvPrivacyItemNext, TextView tvPrivacyRoot, TextView tvPrivacyRootNext,
        TextView tvScore, TextView tvScoreNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aboutAppVersion = aboutAppVersion;
        this.imiLogoImg = imiLogoImg;
        this.itemRootLl = itemRootLl;
        this.rlLicenseRoot = rlLicenseRoot;
        this.rlOfficialWebsite = rlOfficialWebsite;
        this.rlPrivacyItem = rlPrivacyItem;
        this.rlPrivacyRoot = rlPrivacyRoot;
        this.rlScore = rlScore;
        this.titleBar = titleBar;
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
     * Wraps a view that already exists rather than inflating a new one, using the default
     * component.
     */
    public static ActivityAboutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passes root and attachToRoot through unchanged. The only thing this overload adds is the
     * default component.
     */
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityAboutBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id is fixed to activity_about here; whatever ViewDataBinding.bind returns is
        // cast to this type.
        return (ActivityAboutBinding)bind(component, view, R.layout.activity_about);
    }
    @Deprecated
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the inflated views are added under root; otherwise root is only
        // consulted and the new root stays detached.
        return (ActivityAboutBinding)inflateInternal(inflater, R.layout.activity_about, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent is given and attachToRoot is false, so the returned binding's root is
        // unattached until the caller adds it, for example with setContentView(binding.getRoot()).
        return (ActivityAboutBinding)inflateInternal(inflater, R.layout.activity_about, null, false, component);
    }
}
