/*
 * Binding type for the activity_multi_screen layout, exposing its toolbar view, root
 * ConstraintLayout and ViewPager2 as final fields. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout id. Each bind overload ends in
 * ViewDataBinding.bind, and overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.veldevan.imihomemodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.veldevan.imihomemodule.R;

/**
 * The class is abstract; ActivityMultiScreenBindingImpl fills in the view fields and the binding
 * lifecycle.
 */
public abstract class ActivityMultiScreenBinding extends ViewDataBinding {
  @NonNull
  public final View playerToolBar;

  @NonNull
  public final ConstraintLayout rootMultiScreen;

  @NonNull
  public final ViewPager2 vpMultiScreen;

  /**
   * The subclass passes each view already cast to the type of its field, so the fields are set
   * once and never change.
   */
  protected ActivityMultiScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View playerToolBar, ConstraintLayout rootMultiScreen, ViewPager2 vpMultiScreen) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerToolBar = playerToolBar;
    this.rootMultiScreen = rootMultiScreen;
    this.vpMultiScreen = vpMultiScreen;
  }

  /**
   * Inflates with no parent and without attaching, through the default binding component.
   */
  @NonNull
  public static ActivityMultiScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMultiScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMultiScreenBinding>inflateInternal(inflater, R.layout.activity_multi_screen, null, false, component);
  }

  /**
   * When attachToRoot is true, the inflated layout is added to root; otherwise root only supplies
   * the layout parameters.
   */
  @NonNull
  public static ActivityMultiScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMultiScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMultiScreenBinding>inflateInternal(inflater, R.layout.activity_multi_screen, root, attachToRoot, component);
  }

  /**
   * Binds a view that was already inflated from activity_multi_screen, using the default
   * component.
   */
  public static ActivityMultiScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMultiScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from activity_multi_screen, since that layout id is what
    // selects the binding.
    return (ActivityMultiScreenBinding)bind(component, view, R.layout.activity_multi_screen);
  }
}
