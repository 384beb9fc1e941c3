/*
 * Declares the typed binding for the system Wi-Fi selection layout. It exposes the two TextViews
 * the layout names, tvImiAp and tvSettingWifi, as final fields that the subclass passes in. Static
 * factories inflate activity_select_system_wifi or wrap an existing root, and each goes through
 * ViewDataBinding with that layout id fixed.
 */
package com.veldevan.imihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldevan.imihome.R;

/**
 * Typed view holder for R.layout.activity_select_system_wifi (what the data binding compiler writes); each field is a view
 * found by id when the binding is built.
 */
public abstract class ActivitySelectSystemWifiBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvImiAp;

  @NonNull
  public final TextView tvSettingWifi;

  /**
   * The two views come in the order the subclass reads them from bindings slots 1 and 2. Changing
   * this order means changing those casts as well.
   */
  protected ActivitySelectSystemWifiBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvImiAp, TextView tvSettingWifi) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvImiAp = tvImiAp;
    this.tvSettingWifi = tvSettingWifi;
  }

  /**
   * Uses the default DataBindingComponent. The inflated root is attached to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static ActivitySelectSystemWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySelectSystemWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySelectSystemWifiBinding>inflateInternal(inflater, R.layout.activity_select_system_wifi, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view itself.
   */
  @NonNull
  public static ActivitySelectSystemWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySelectSystemWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitySelectSystemWifiBinding>inflateInternal(inflater, R.layout.activity_select_system_wifi, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_select_system_wifi layout. The cast assumes
   * that the binding looked up by that layout id is of this type.
   */
  public static ActivitySelectSystemWifiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySelectSystemWifiBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySelectSystemWifiBinding)bind(component, view, R.layout.activity_select_system_wifi);
  }
}
