/*
 * Gives typed access to the views of layout activity_comm_share_mi_list, held in public final
 * fields that the protected constructor sets once. Every static inflate and bind overload ends in
 * a ViewDataBinding call with R.layout.activity_comm_share_mi_list. The overloads without a
 * component argument supply DataBindingUtil.getDefaultComponent() in its place.
 * ActivityCommShareMiListBindingImpl extends this class and hands its looked-up views to the
 * constructor.
 */
package com.veldevan.independent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.independent.R;

public abstract class ActivityCommShareMiListBinding extends ViewDataBinding {
  @NonNull
  public final View msgShareManager;

  @NonNull
  public final View shareMiUserItem;

  @NonNull
  public final RecyclerView userShareList;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * ActivityCommShareMiListBindingImpl passes 0.
   */
  protected ActivityCommShareMiListBinding(Object _bindingComponent, View _root, int _localFieldCount, View msgShareManager, View shareMiUserItem, RecyclerView userShareList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.msgShareManager = msgShareManager;
    this.shareMiUserItem = shareMiUserItem;
    this.userShareList = userShareList;
  }

  @NonNull
  public static ActivityCommShareMiListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root. With false, root only supplies
    // layout parameters and may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCommShareMiListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCommShareMiListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCommShareMiListBinding>inflateInternal(inflater, R.layout.activity_comm_share_mi_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityCommShareMiListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned tree is detached and the
    // caller has to add it to a hierarchy.
    return ViewDataBinding.<ActivityCommShareMiListBinding>inflateInternal(inflater, R.layout.activity_comm_share_mi_list, null, false, component);
  }

  public static ActivityCommShareMiListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCommShareMiListBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of an inflated activity_comm_share_mi_list. The result of
    // bind is cast to this type.
    return (ActivityCommShareMiListBinding)bind(component, view, R.layout.activity_comm_share_mi_list);
  }
}
