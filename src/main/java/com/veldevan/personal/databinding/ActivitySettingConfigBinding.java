/*
 * Exposes the views of activity_setting_config as eighteen public final fields: one GridLayout,
 * six LinearLayout rows, four SwitchButtons and seven TextViews. A subclass finds them by id and
 * passes them to the protected constructor. Callers get a binding through the static inflate or
 * bind methods, which all end in ViewDataBinding with this layout's id. The fields are final, so
 * each one points at the same view object for the binding's whole life.
 */
package com.veldevan.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldevan.personal.R;
import com.xiaomi.smarthome.common.ui.widget.SwitchButton;

/**
 * Typed view holder for R.layout.activity_setting_config (what the data binding compiler writes); each field is a view
 * found by id when the binding is built.
 */
public abstract class ActivitySettingConfigBinding extends ViewDataBinding {
  /**
   * NonNull, here and on the fields below, relies on the layout keeping a view of the matching
   * class under each id.
   */
  @NonNull
  public final GridLayout gridLayout;

  @NonNull
  public final LinearLayout llCustomServer;

  @NonNull
  public final LinearLayout llLocationRoot;

  @NonNull
  public final LinearLayout llServerEnv;

  @NonNull
  public final LinearLayout llServerGray;

  @NonNull
  public final LinearLayout llTestPing;

  @NonNull
  public final LinearLayout llUserPlayback;

  /**
   * These four fields are typed as SwitchButton, so callers can use that widget's own methods
   * without casting.
   */
  @NonNull
  public final SwitchButton switchBtnDeviceRn;

  @NonNull
  public final SwitchButton switchBtnLockRegionSetting;

  @NonNull
  public final SwitchButton switchBtnProxy;

  @NonNull
  public final SwitchButton switchBtnRnSetting;

  @NonNull
  public final TextView tvCustomServer;

  @NonNull
  public final TextView tvGoogleSupport;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvPlmn;

  @NonNull
  public final TextView tvSdkLevel;

  @NonNull
  public final TextView tvServerEnv;

  @NonNull
  public final TextView tvServerGray;

  /**
   * The eighteen views are matched by position. Swapping two arguments of the same type, such as
   * two of the seven TextViews or two of the six LinearLayouts, still compiles but points both
   * fields at the wrong views.
   */
  protected ActivitySettingConfigBinding(Object _bindingComponent, View _root, int _localFieldCount, GridLayout gridLayout, LinearLayout llCustomServer, LinearLayout llLocationRoot, LinearLayout llServerEnv, LinearLayout llServerGray, LinearLayout llTestPing, LinearLayout llUserPlayback, SwitchButton switchBtnDeviceRn, SwitchButton switchBtnLockRegionSetting, SwitchButton switchBtnProxy, SwitchButton switchBtnRnSetting, TextView tvCustomServer, TextView tvGoogleSupport, TextView tvLocation, TextView tvPlmn, TextView tvSdkLevel, TextView tvServerEnv, TextView tvServerGray) {
    // The base class sizes its observable-field tracking from _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.gridLayout = gridLayout;
    this.llCustomServer = llCustomServer;
    this.llLocationRoot = llLocationRoot;
    this.llServerEnv = llServerEnv;
    this.llServerGray = llServerGray;
    this.llTestPing = llTestPing;
    this.llUserPlayback = llUserPlayback;
    this.switchBtnDeviceRn = switchBtnDeviceRn;
    this.switchBtnLockRegionSetting = switchBtnLockRegionSetting;
    this.switchBtnProxy = switchBtnProxy;
    this.switchBtnRnSetting = switchBtnRnSetting;
    this.tvCustomServer = tvCustomServer;
    this.tvGoogleSupport = tvGoogleSupport;
    this.tvLocation = tvLocation;
    this.tvPlmn = tvPlmn;
    this.tvSdkLevel = tvSdkLevel;
    this.tvServerEnv = tvServerEnv;
    this.tvServerGray = tvServerGray;
  }

  @NonNull
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls through to the deprecated overload with DataBindingUtil's default component, which may
    // be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_setting_config and returns its binding. With
    // attachToRoot true, the new view is also added to root.
    return ViewDataBinding.<ActivitySettingConfigBinding>inflateInternal(inflater, R.layout.activity_setting_config, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses no parent and no attach, so the returned root gets no layout params from a parent.
    return ViewDataBinding.<ActivitySettingConfigBinding>inflateInternal(inflater, R.layout.activity_setting_config, null, false, component);
  }

  public static ActivitySettingConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view tree already inflated from this layout instead of inflating a new one.
    return (ActivitySettingConfigBinding)bind(component, view, R.layout.activity_setting_config);
  }
}
