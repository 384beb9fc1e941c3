/*
 * Holds the views of the layout R.layout.activity_share_device_list_manager and creates that
 * holder in one of two ways: by inflating the layout or by attaching to a view that is already
 * inflated. The short inflate and bind overloads fill in the default binding component and forward
 * to the deprecated overloads. Those pass the layout id to the ViewDataBinding helpers, which
 * build the concrete binding. Subclasses supply the three view references through the protected
 * constructor, so the public fields are set once and never change afterwards.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.independent.R;

public abstract class ActivityShareDeviceListManagerBinding extends ViewDataBinding {
  @NonNull
  public final SwipeRefreshLayout mainRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed only as View, so any widget-specific call on it needs a cast.
   */
  @NonNull
  public final View shareDeviceDefault;

  /**
   * _localFieldCount is the number of observed fields the binding tracks, and it goes straight to
   * ViewDataBinding; the views must already be found by the subclass.
   */
  protected ActivityShareDeviceListManagerBinding(Object _bindingComponent, View _root, int _localFieldCount, SwipeRefreshLayout mainRefreshLayout, RecyclerView recyclerView, View shareDeviceDefault) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainRefreshLayout = mainRefreshLayout;
    this.recyclerView = recyclerView;
    this.shareDeviceDefault = shareDeviceDefault;
  }

  @NonNull
  public static ActivityShareDeviceListManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityShareDeviceListManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view comes back unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareDeviceListManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityShareDeviceListManagerBinding>inflateInternal(inflater, R.layout.activity_share_device_list_manager, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityShareDeviceListManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null root with false means the view is created with no parent layout parameters.
    return ViewDataBinding.<ActivityShareDeviceListManagerBinding>inflateInternal(inflater, R.layout.activity_share_device_list_manager, null, false, component);
  }

  public static ActivityShareDeviceListManagerBinding bind(@NonNull View view) {
    // The view must be the root of this layout, because bind matches it against
    // R.layout.activity_share_device_list_manager.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareDeviceListManagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning the binding class registered for this layout id.
    return (ActivityShareDeviceListManagerBinding)bind(component, view, R.layout.activity_share_device_list_manager);
  }
}
