/*
 * Declares the typed binding for the AP scan screen. The concrete subclass passes in eight views,
 * typed by their widget classes, and this class holds them as final fields. It also exposes an
 * ApScanViewModel slot for the layout. The static factories inflate activity_ap_scan or wrap an
 * existing root, and each goes through ViewDataBinding with the layout id fixed.
 */
package com.veldevan.imihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.apscan.ApScanViewModel;

/**
 * Typed view holder for R.layout.activity_ap_scan (what the data binding compiler writes); each field is a view
 * found by id when the binding is built.
 */
public abstract class ActivityApScanBinding extends ViewDataBinding {
  /**
   * Like the other seven view fields, this is set once in the constructor and is never null
   * afterwards.
   */
  @NonNull
  public final ImageView ivDiscover;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final RecyclerView rvDevice;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvNegative;

  @NonNull
  public final TextView tvPositive;

  @NonNull
  public final TextView tvScan;

  @NonNull
  public final TextView tvScanNon;

  /**
   * The screen's view model, for the layout's expressions.
   */
  @Nullable
  protected ApScanViewModel mViewModel;

  /**
   * The views arrive in the same order in which the subclass reads them from its bindings array,
   * slots 1 to 8. Any change to the parameter order must therefore match that cast list.
   */
  protected ActivityApScanBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivDiscover, ProgressBar pb, RecyclerView rvDevice, TextView tvDevice, TextView tvNegative, TextView tvPositive, TextView tvScan, TextView tvScanNon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDiscover = ivDiscover;
    this.pb = pb;
    this.rvDevice = rvDevice;
    this.tvDevice = tvDevice;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
    this.tvScan = tvScan;
    this.tvScanNon = tvScanNon;
  }

  /**
   * Only the subclass writes mViewModel, so getViewModel returns null until this method has been
   * called.
   */
  public abstract void setViewModel(@Nullable ApScanViewModel viewModel);

  @Nullable
  public ApScanViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default DataBindingComponent. The inflated root is added to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static ActivityApScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityApScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityApScanBinding>inflateInternal(inflater, R.layout.activity_ap_scan, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching; the caller must place the returned root view
   * itself.
   */
  @NonNull
  public static ActivityApScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityApScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityApScanBinding>inflateInternal(inflater, R.layout.activity_ap_scan, null, false, component);
  }

  /**
   * Expects the root view of an inflated activity_ap_scan layout. The cast assumes that the
   * binding found for that layout id is of this type.
   */
  public static ActivityApScanBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityApScanBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityApScanBinding)bind(component, view, R.layout.activity_ap_scan);
  }
}
