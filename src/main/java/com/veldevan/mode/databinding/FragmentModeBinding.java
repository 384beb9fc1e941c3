/*
 * Abstract typed binding for the fragment_mode layout, exposing its views as final non-null fields
 * set once by the constructor: a RelativeLayout, a SmartRefreshLayout with its MaterialHeader,
 * several ImageViews, a RecyclerView and a text view. Every inflate and bind overload funnels into
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_mode. Where no component is
 * given, the default binding component is used. The concrete subclass is supplied through the
 * module's binder mapper.
 */
package com.veldevan.mode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.mode.R;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public abstract class FragmentModeBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnMode;

  @NonNull
  public final View head;

  @NonNull
  public final MaterialHeader header;

  @NonNull
  public final ImageView ivModeExplain;

  @NonNull
  public final ImageView ivModeOff;

  @NonNull
  public final ImageView ivModeOn;

  @NonNull
  public final ImageView modeEmpty;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvDevList;

  @NonNull
  public final AppCompatTextView tvModeExplain;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the view arguments
   * arrive already found by id in the inflated hierarchy.
   */
  protected FragmentModeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnMode, View head, MaterialHeader header, ImageView ivModeExplain,
      ImageView ivModeOff, ImageView ivModeOn, ImageView modeEmpty, SmartRefreshLayout refreshLayout,
      RecyclerView rvDevList, AppCompatTextView tvModeExplain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMode = btnMode;
    this.head = head;
    this.header = header;
    this.ivModeExplain = ivModeExplain;
    this.ivModeOff = ivModeOff;
    this.ivModeOn = ivModeOn;
    this.modeEmpty = modeEmpty;
    this.refreshLayout = refreshLayout;
    this.rvDevList = rvDevList;
    this.tvModeExplain = tvModeExplain;
  }

  @NonNull
  public static FragmentModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: when true the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentModeBinding>inflateInternal(inflater, R.layout.fragment_mode, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, layout parameters from a parent are not applied to the inflated root view.
    return ViewDataBinding.<FragmentModeBinding>inflateInternal(inflater, R.layout.fragment_mode, null, false, component);
  }

  public static FragmentModeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentModeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_mode layout carrying its layout tag, since
    // the mapper checks that tag and throws on a mismatch.
    return (FragmentModeBinding)bind(component, view, R.layout.fragment_mode);
  }
}
