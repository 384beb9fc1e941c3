/*
 * Gives typed access to the seven views of layout activity_device_share_confirm_mi: two
 * ImageViews, a Button and four TextViews, held in public final fields set once. The static
 * inflate overloads and bind all pass R.layout.activity_device_share_confirm_mi to
 * ViewDataBinding. The overloads that take no component fill in
 * DataBindingUtil.getDefaultComponent(). ActivityDeviceShareConfirmMiBindingImpl extends this
 * class and feeds the constructor the views it finds, in the parameter order shown.
 */
package com.veldevan.independent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.independent.R;

public abstract class ActivityDeviceShareConfirmMiBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deviceShareIcon;

  @NonNull
  public final ImageView ivDeviceIcon;

  @NonNull
  public final Button shareOkBtn;

  @NonNull
  public final TextView tvChildDeviceName;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvUserName;

  /**
   * The view parameters follow the order of slots 1 to 7 in
   * ActivityDeviceShareConfirmMiBindingImpl's sViewsWithIds. _localFieldCount is 0 from that
   * subclass, as nothing observable is tracked.
   */
  protected ActivityDeviceShareConfirmMiBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView deviceShareIcon, ImageView ivDeviceIcon, Button shareOkBtn, TextView tvChildDeviceName, TextView tvDeviceName, TextView tvUserId, TextView tvUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceShareIcon = deviceShareIcon;
    this.ivDeviceIcon = ivDeviceIcon;
    this.shareOkBtn = shareOkBtn;
    this.tvChildDeviceName = tvChildDeviceName;
    this.tvDeviceName = tvDeviceName;
    this.tvUserId = tvUserId;
    this.tvUserName = tvUserName;
  }

  @NonNull
  public static ActivityDeviceShareConfirmMiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root. False only borrows root's layout
    // parameters, and root may then be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDeviceShareConfirmMiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceShareConfirmMiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeviceShareConfirmMiBinding>inflateInternal(inflater, R.layout.activity_device_share_confirm_mi, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceShareConfirmMiBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates detached, with no parent and attachToRoot false; the caller has to place the
    // returned root in a hierarchy itself.
    return ViewDataBinding.<ActivityDeviceShareConfirmMiBinding>inflateInternal(inflater, R.layout.activity_device_share_confirm_mi, null, false, component);
  }

  public static ActivityDeviceShareConfirmMiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceShareConfirmMiBinding bind(@NonNull View view, @Nullable Object component) {
    // view has to be the root of an inflated activity_device_share_confirm_mi, since the result is
    // cast straight to this type.
    return (ActivityDeviceShareConfirmMiBinding)bind(component, view, R.layout.activity_device_share_confirm_mi);
  }
}
