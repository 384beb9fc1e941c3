/*
 * Declares typed handles for the views of the activity_userinfo_manager layout, a bindable
 * UserInfoViewModel slot, and the static ways to inflate or attach such a binding. A concrete
 * subclass passes every view into the protected constructor, which stores each in a final field,
 * and it implements setViewModel. getViewModel reads back the protected mViewModel field.
 * Overloads without a component fill in DataBindingUtil's default component and end in
 * inflateInternal with the layout id, while bind casts what the framework returns for an existing
 * view.
 */
package com.veldevan.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.personal.R;
import com.veldevan.personal.page.userinfo.UserInfoViewModel;

public abstract class ActivityUserinfoManagerBinding extends ViewDataBinding {
  /**
   * Each view is exposed as a public final field assigned once in the constructor, so screen code
   * can reach it without a lookup. Names keep their spelling as written, for example
   * tvGoogleAcountTab, and renaming one means changing every caller as well.
   */
  @NonNull
  public final AppCompatTextView aliLivingAuthorizationStatus;

  @NonNull
  public final RelativeLayout aliLivingMjRoot;

  /**
   * Rows use different container types, for example ConstraintLayout for clSecondLogin,
   * userInfoEmail and userInfoPhone but RelativeLayout for others. If the layout changes a row's
   * type, the field and constructor parameter types here must change with it.
   */
  @NonNull
  public final ConstraintLayout clSecondLogin;

  @NonNull
  public final AppCompatTextView googleBindStateName;

  @NonNull
  public final RelativeLayout googleUserInfoNameRoot;

  @NonNull
  public final AppCompatTextView imiAppAliLivingAuthorization;

  @NonNull
  public final AppCompatTextView infoRegionName;

  @NonNull
  public final AppCompatTextView infoServerName;

  @NonNull
  public final AppCompatTextView miBindStateName;

  @NonNull
  public final RelativeLayout miUserInfoNameRoot;

  @NonNull
  public final AppCompatTextView nickNameTab;

  @NonNull
  public final AppCompatTextView resetUserPwd;

  @NonNull
  public final RelativeLayout rlRootCountryRegion;

  @NonNull
  public final RelativeLayout rlRootServer;

  @NonNull
  public final LinearLayout rootLl3rd;

  @NonNull
  public final LinearLayout rootLlPartnerAuthorization;

  @NonNull
  public final AppCompatTextView tvBaseInfo;

  @NonNull
  public final AppCompatTextView tvGoogleAcountTab;

  @NonNull
  public final AppCompatTextView tvHeadTab;

  @NonNull
  public final AppCompatTextView tvImiIdTab;

  @NonNull
  public final AppCompatTextView tvMiAcountTab;

  @NonNull
  public final AppCompatTextView tvResetUserPwdNext;

  @NonNull
  public final AppCompatTextView tvSecondLoginVerify;

  @NonNull
  public final AppCompatTextView tvTripleBind;

  @NonNull
  public final AppCompatTextView tvUserEmailTab;

  @NonNull
  public final AppCompatTextView tvUserPhoneTab;

  @NonNull
  public final AppCompatTextView tvWxAccountTab;

  @NonNull
  public final ConstraintLayout userInfoEmail;

  @NonNull
  public final AppCompatTextView userInfoEmailValue;

  @NonNull
  public final RelativeLayout userInfoIcon;

  /**
   * This is the only image view among the fields. Every other value holder is an
   * AppCompatTextView.
   */
  @NonNull
  public final AppCompatImageView userInfoIconValue;

  @NonNull
  public final RelativeLayout userInfoImiId;

  @NonNull
  public final AppCompatTextView userInfoImiIdValue;

  @NonNull
  public final RelativeLayout userInfoName;

  @NonNull
  public final AppCompatTextView userInfoNameValue;

  @NonNull
  public final AppCompatTextView userInfoNextIcon;

  @NonNull
  public final ConstraintLayout userInfoPhone;

  @NonNull
  public final AppCompatTextView userInfoPhoneValue;

  @NonNull
  public final RelativeLayout userInfoSetPasswordRoot;

  @NonNull
  public final AppCompatTextView wxBindStateName;

  @NonNull
  public final RelativeLayout wxUserInfoNameRoot;

  @Bindable
  protected UserInfoViewModel mViewModel;

  /**
   * Parameters follow the field order, and each is copied straight into its field. To add a view,
   * add a field, a parameter at the same position, and the matching argument in the subclass's
   * super call.
   */
  protected ActivityUserinfoManagerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView aliLivingAuthorizationStatus,
      RelativeLayout aliLivingMjRoot, ConstraintLayout clSecondLogin,
      AppCompatTextView googleBindStateName, RelativeLayout googleUserInfoNameRoot,
      AppCompatTextView imiAppAliLivingAuthorization, AppCompatTextView infoRegionName,
      AppCompatTextView infoServerName, AppCompatTextView miBindStateName,
      RelativeLayout miUserInfoNameRoot, AppCompatTextView nickNameTab,
      AppCompatTextView resetUserPwd, RelativeLayout rlRootCountryRegion,
      RelativeLayout rlRootServer, LinearLayout rootLl3rd, LinearLayout rootLlPartnerAuthorization,
      AppCompatTextView tvBaseInfo, AppCompatTextView tvGoogleAcountTab,
      AppCompatTextView tvHeadTab, AppCompatTextView tvImiIdTab, AppCompatTextView tvMiAcountTab,
      AppCompatTextView tvResetUserPwdNext, AppCompatTextView tvSecondLoginVerify,
      AppCompatTextView tvTripleBind, AppCompatTextView tvUserEmailTab,
      AppCompatTextView tvUserPhoneTab, AppCompatTextView tvWxAccountTab,
      ConstraintLayout userInfoEmail, AppCompatTextView userInfoEmailValue,
      RelativeLayout userInfoIcon, AppCompatImageView userInfoIconValue,
      RelativeLayout userInfoImiId, AppCompatTextView userInfoImiIdValue,
      RelativeLayout userInfoName, AppCompatTextView userInfoNameValue,
      AppCompatTextView userInfoNextIcon, ConstraintLayout userInfoPhone,
      AppCompatTextView userInfoPhoneValue, RelativeLayout userInfoSetPasswordRoot,
      AppCompatTextView wxBindStateName, RelativeLayout wxUserInfoNameRoot) {
    // Must run first; it receives the component, the root view and the number of observable fields
    // the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.aliLivingAuthorizationStatus = aliLivingAuthorizationStatus;
    this.aliLivingMjRoot = aliLivingMjRoot;
    this.clSecondLogin = clSecondLogin;
    this.googleBindStateName = googleBindStateName;
    this.googleUserInfoNameRoot = googleUserInfoNameRoot;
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
    this.tvBaseInfo = tvBaseInfo;
    this.tvGoogleAcountTab = tvGoogleAcountTab;
    this.tvHeadTab = tvHeadTab;
    this.tvImiIdTab = tvImiIdTab;
    this.tvMiAcountTab = tvMiAcountTab;
    this.tvResetUserPwdNext = tvResetUserPwdNext;
    this.tvSecondLoginVerify = tvSecondLoginVerify;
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
   * Abstract, so the concrete subclass decides how a new view model is stored and what it
   * refreshes. The annotation allows null.
   */
  public abstract void setViewModel(@Nullable UserInfoViewModel viewModel);

  @Nullable
  public UserInfoViewModel getViewModel() {
    // Returns the field unchanged, which is null unless something has assigned it.
    return mViewModel;
  }

  @NonNull
  public static ActivityUserinfoManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and keeps the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityUserinfoManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default component for the parentless overload further down.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUserinfoManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_userinfo_manager and returns its binding. When attachToRoot is true, the
    // tree is also added to root.
    return ViewDataBinding.<ActivityUserinfoManagerBinding>inflateInternal(inflater, R.layout.activity_userinfo_manager, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityUserinfoManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and attachToRoot false, so the returned root is detached and the caller must
    // add it to a hierarchy.
    return ViewDataBinding.<ActivityUserinfoManagerBinding>inflateInternal(inflater, R.layout.activity_userinfo_manager, null, false, component);
  }

  public static ActivityUserinfoManagerBinding bind(@NonNull View view) {
    // Fills in the default component for an already inflated view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUserinfoManagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view belonging to activity_userinfo_manager, the layout id passed with
    // it.
    return (ActivityUserinfoManagerBinding)bind(component, view, R.layout.activity_userinfo_manager);
  }
}
