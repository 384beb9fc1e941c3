/*
 * Declares typed view handles for the activity_upgradle layout and the static entry points that
 * create or attach a binding for it. Every inflate overload ends in inflateInternal with that
 * layout id. bind casts whatever binding the framework returns for an existing view. Overloads
 * without a component fill in DataBindingUtil's default component, and a concrete subclass
 * supplies the views through the protected constructor.
 */
package com.veldevan.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.personal.R;

public abstract class ActivityUpgradleBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout appUpgradeRootLl;

  @NonNull
  public final RecyclerView deviceUpgradeList;

  @NonNull
  public final LinearLayout deviceUpgradeRootLl;

  @NonNull
  public final View messageDefaultView;

  @NonNull
  public final TextView upgradeAllBtn;

  @NonNull
  public final TextView upgradeDeviceTitle;

  @NonNull
  public final View upgradeView;

  /**
   * Each view arrives already looked up, so the fields are final and set exactly once.
   * _localFieldCount tells the superclass how many observable fields the subclass tracks.
   */
  protected ActivityUpgradleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout appUpgradeRootLl, RecyclerView deviceUpgradeList,
      LinearLayout deviceUpgradeRootLl, View messageDefaultView, TextView upgradeAllBtn,
      TextView upgradeDeviceTitle, View upgradeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appUpgradeRootLl = appUpgradeRootLl;
    this.deviceUpgradeList = deviceUpgradeList;
    this.deviceUpgradeRootLl = deviceUpgradeRootLl;
    this.messageDefaultView = messageDefaultView;
    this.upgradeAllBtn = upgradeAllBtn;
    this.upgradeDeviceTitle = upgradeDeviceTitle;
    this.upgradeView = upgradeView;
  }

  @NonNull
  public static ActivityUpgradleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and keeps the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityUpgradleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUpgradleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the new binding for the inflated tree. When attachToRoot is true, that tree is also
    // added to root.
    return ViewDataBinding.<ActivityUpgradleBinding>inflateInternal(inflater, R.layout.activity_upgradle, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityUpgradleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and attachToRoot false, so the caller must add the returned root view to a
    // hierarchy itself.
    return ViewDataBinding.<ActivityUpgradleBinding>inflateInternal(inflater, R.layout.activity_upgradle, null, false, component);
  }

  public static ActivityUpgradleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUpgradleBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view belonging to activity_upgradle, the layout id passed with it.
    return (ActivityUpgradleBinding)bind(component, view, R.layout.activity_upgradle);
  }
}
