/*
 * Declares the user info screen binding: typed references to the views of
 * R.layout.activity_userinfo_manager, plus a bindable UserInfoViewModel variable. The constructor
 * stores each view passed by a subclass, and that subclass must also implement setViewModel.
 * getViewModel returns the mViewModel field. Static inflate and bind overloads without a component
 * pass DataBindingUtil.getDefaultComponent() to the deprecated component-taking overloads. Those
 * call ViewDataBinding.inflateInternal or bind for this layout and cast the result to this type.
 */
package com.veldevan.imihome.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;

import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.userinfo.UserInfoViewModel;

public abstract class ActivityUserinfoManagerBinding extends androidx.databinding.ViewDataBinding {
    @Bindable
    protected UserInfoViewModel mViewModel;
    @NonNull
    public final TextView aliLivingAuthorizationStatus;
    @NonNull
    public final RelativeLayout aliLivingMjRoot;
    @NonNull
    public final TextView imiAppAliLivingAuthorization;
    @NonNull
    public final TextView infoRegionName;
    @NonNull
    public final TextView infoServerName;
    @NonNull
    public final TextView miBindStateName;
    @NonNull
    public final RelativeLayout miUserInfoNameRoot;
    @NonNull
    public final TextView nickNameTab;
    @NonNull
    public final TextView resetUserPwd;
    @NonNull
    public final RelativeLayout rlRootCountryRegion;
    @NonNull
    public final RelativeLayout rlRootServer;
    @NonNull
    public final LinearLayout rootLl3rd;
    @NonNull
    public final LinearLayout rootLlPartnerAuthorization;
    /**
     * Typed as plain View, so only View methods are available on the title bar without a cast.
     */
    @NonNull
    public final View titleBar;
    @NonNull
    public final TextView tvBaseInfo;
    @NonNull
    public final TextView tvHeadTab;
    @NonNull
    public final TextView tvImiIdTab;
    @NonNull
    public final TextView tvMiAcountTab;
    @NonNull
    public final TextView tvResetUserPwdNext;
    @NonNull
    public final TextView tvTripleBind;
    @NonNull
    public final TextView tvUserEmailTab;
    @NonNull
    public final TextView tvUserPhoneTab;
    @NonNull
    public final TextView tvWxAccountTab;
    @NonNull
    public final ConstraintLayout userInfoEmail;
    @NonNull
    public final TextView userInfoEmailValue;
    @NonNull
    public final RelativeLayout userInfoIcon;
    @NonNull
    public final ImageView userInfoIconValue;
    @NonNull
    public final RelativeLayout userInfoImiId;
    @NonNull
    public final TextView userInfoImiIdValue;
    @NonNull
    public final RelativeLayout userInfoName;
    @NonNull
    public final TextView userInfoNameValue;
    @NonNull
    public final TextView userInfoNextIcon;
    @NonNull
    public final ConstraintLayout userInfoPhone;
    @NonNull
    public final TextView userInfoPhoneValue;
    @NonNull
    public final RelativeLayout userInfoSetPasswordRoot;
    @NonNull
    public final TextView wxBindStateName;
    @NonNull
    public final RelativeLayout wxUserInfoNameRoot;
    /**
     * Views arrive in alphabetical order of field name. Many neighbouring parameters share a type,
     * so a call in the wrong order still compiles but wires views to the wrong fields.
     */
    protected ActivityUserinfoManagerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView aliLivingAuthorizationStatus, RelativeLayout aliLivingMjRoot
        , TextView imiAppAliLivingAuthorization, TextView infoRegionName, TextView infoServerName
        , TextView miBindStateName, RelativeLayout miUserInfoNameRoot, TextView nickNameTab
        , TextView resetUserPwd, RelativeLayout rlRootCountryRegion, RelativeLayout rlRootServer
        , LinearLayout rootLl3rd, LinearLayout rootLlPartnerAuthorization, View titleBar
        , TextView tvBaseInfo, TextView tvHeadTab, TextView tvImiIdTab, TextView tvMiAcountTab
        , TextView tvResetUserPwdNext, TextView tvTripleBind, TextView tvUserEmailTab
        , TextView tvUserPhoneTab, TextView tvWxAccountTab, ConstraintLayout userInfoEmail
        , TextView userInfoEmailValue, RelativeLayout userInfoIcon, ImageView userInfoIconValue
        , RelativeLayout userInfoImiId, TextView userInfoImiIdValue, RelativeLayout userInfoName
        , TextView userInfoNameValue, TextView userInfoNextIcon, ConstraintLayout userInfoPhone
        , TextView userInfoPhoneValue, RelativeLayout userInfoSetPasswordRoot
        , TextView wxBindStateName, RelativeLayout wxUserInfoNameRoot
    ) {
        // The parent records the component, the root and the number of observed local fields
        // before the views are stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.aliLivingAuthorizationStatus = aliLivingAuthorizationStatus;
        this.aliLivingMjRoot = aliLivingMjRoot;
        this.imiAppAliLivingAuthorization = imiAppAliLivingAuthorization;
        this.infoRegionName = infoRegionName;
        this.infoServerName = infoServerName;
        this.miBindStateName = miBindStateName;
        this.miUserInfoNameRoot = miUserInfoNameRoot;
        this.nickNameTab = nickNameTab;
        this.resetUserPwd = resetUserPwd;
        this.rlRootCountryRegion = rlRootCountryRegion;
        this.rlRootServer = rlRootServer;
        this.rootLl3rd = rootLl3rd;
        this.rootLlPartnerAuthorization = rootLlPartnerAuthorization;
        this.titleBar = titleBar;
        this.tvBaseInfo = tvBaseInfo;
        this.tvHeadTab = tvHeadTab;
        this.tvImiIdTab = tvImiIdTab;
        this.tvMiAcountTab = tvMiAcountTab;
        this.tvResetUserPwdNext = tvResetUserPwdNext;
        this.tvTripleBind = tvTripleBind;
        this.tvUserEmailTab = tvUserEmailTab;
        this.tvUserPhoneTab = tvUserPhoneTab;
        this.tvWxAccountTab = tvWxAccountTab;
        this.userInfoEmail = userInfoEmail;
        this.userInfoEmailValue = userInfoEmailValue;
        this.userInfoIcon = userInfoIcon;
        this.userInfoIconValue = userInfoIconValue;
        this.userInfoImiId = userInfoImiId;
        this.userInfoImiIdValue = userInfoImiIdValue;
        this.userInfoName = userInfoName;
        this.userInfoNameValue = userInfoNameValue;
        this.userInfoNextIcon = userInfoNextIcon;
        this.userInfoPhone = userInfoPhone;
        this.userInfoPhoneValue = userInfoPhoneValue;
        this.userInfoSetPasswordRoot = userInfoSetPasswordRoot;
        this.wxBindStateName = wxBindStateName;
        this.wxUserInfoNameRoot = wxUserInfoNameRoot;
    }
    /**
     * Implemented by the concrete subclass; the parameter is nullable, so null may be passed as
     * well as a model.
     */
    public abstract void setViewModel(@Nullable UserInfoViewModel viewModel);
    @Nullable
    public UserInfoViewModel getViewModel() {
        // Returns null until a model has been stored.
        return mViewModel;
    }
    @NonNull
    public static ActivityUserinfoManagerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated tree to root; false uses root only for layout
        // parameters, and root may be null.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUserinfoManagerBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Inflates without a parent, so the root view gets no layout parameters from one.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityUserinfoManagerBinding bind(@NonNull android.view.View view) {
        // Binds an existing view, which must be the root of this layout because the lookup is
        // keyed by R.layout.activity_userinfo_manager.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityUserinfoManagerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Passes the layout id and component to inflateInternal and casts the returned binding to
        // this type.
        return (ActivityUserinfoManagerBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_userinfo_manager, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static ActivityUserinfoManagerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument overload with a null root and attachToRoot false.
        return (ActivityUserinfoManagerBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_userinfo_manager, null, false, component);
    }
    @Deprecated
    public static ActivityUserinfoManagerBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Looks up the binding for the view by this layout id with the given component and casts
        // it.
        return (ActivityUserinfoManagerBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.activity_userinfo_manager);
    }
}
