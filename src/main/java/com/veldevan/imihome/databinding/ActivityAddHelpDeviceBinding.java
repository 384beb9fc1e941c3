/*
 * Declares the typed binding for the help-device layout. It holds no view fields, so the root is
 * the only view it reaches. Every static factory passes the fixed layout id to either
 * ViewDataBinding.inflateInternal or bind, which lets callers get a binding from a LayoutInflater
 * or from a root view that is already inflated.
 */
package com.veldevan.imihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldevan.imihome.R;

/**
 * Typed view holder for R.layout.activity_add_help_device (what the data binding compiler writes); each field is a view
 * found by id when the binding is built.
 */
public abstract class ActivityAddHelpDeviceBinding extends ViewDataBinding {
  /**
   * The local field count is only passed through to ViewDataBinding; the subclass passes 0 because
   * this layout observes no fields.
   */
  protected ActivityAddHelpDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Uses the process-wide default DataBindingComponent. attachToRoot decides whether the inflated
   * root is also added to root; when it is false, root is used only for layout parameters.
   */
  @NonNull
  public static ActivityAddHelpDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddHelpDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAddHelpDeviceBinding>inflateInternal(inflater, R.layout.activity_add_help_device, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to the hierarchy itself.
   */
  @NonNull
  public static ActivityAddHelpDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddHelpDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityAddHelpDeviceBinding>inflateInternal(inflater, R.layout.activity_add_help_device, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_add_help_device layout. The lookup goes by
   * that layout id, and the cast assumes the binding it finds is of this type.
   */
  public static ActivityAddHelpDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddHelpDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAddHelpDeviceBinding)bind(component, view, R.layout.activity_add_help_device);
  }
}
