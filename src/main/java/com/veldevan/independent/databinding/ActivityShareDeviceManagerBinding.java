/*
 * Holds the views of the layout R.layout.activity_share_device_manager: a SlidingTabLayout
 * indicator and a ViewPager. It creates that holder either by inflating the layout or by attaching
 * to a view that is already inflated. The short inflate and bind overloads fill in the default
 * binding component and forward to the deprecated overloads. Those pass the layout id to the
 * ViewDataBinding helpers, which build the concrete binding. The protected constructor sets both
 * public fields once.
 */
package com.veldevan.independent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.viewpager.widget.ViewPager;
import com.veldevan.independent.widget.SlidingTabLayout;

import com.veldevan.independent.R;

public abstract class ActivityShareDeviceManagerBinding extends ViewDataBinding {
  @NonNull
  public final SlidingTabLayout shareMainIndicator;

  @NonNull
  public final ViewPager shareMainPager;

  /**
   * _localFieldCount is the number of observed fields the binding tracks, and it goes straight to
   * ViewDataBinding; both views must already be found by the subclass.
   */
  protected ActivityShareDeviceManagerBinding(Object _bindingComponent, View _root, int _localFieldCount, SlidingTabLayout shareMainIndicator, ViewPager shareMainPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shareMainIndicator = shareMainIndicator;
    this.shareMainPager = shareMainPager;
  }

  @NonNull
  public static ActivityShareDeviceManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityShareDeviceManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view comes back unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareDeviceManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityShareDeviceManagerBinding>inflateInternal(inflater, R.layout.activity_share_device_manager, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityShareDeviceManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root with false means the view is created with no parent layout parameters.
    return ViewDataBinding.<ActivityShareDeviceManagerBinding>inflateInternal(inflater, R.layout.activity_share_device_manager, null, false, component);
  }

  public static ActivityShareDeviceManagerBinding bind(@NonNull View view) {
    // The view must be the root of this layout, because bind matches it against
    // R.layout.activity_share_device_manager.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareDeviceManagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning the binding class registered for this layout id.
    return (ActivityShareDeviceManagerBinding)bind(component, view, R.layout.activity_share_device_manager);
  }
}
