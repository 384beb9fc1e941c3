/*
 * Provides an abstract data-binding holder for the splash layout, exposing four of its views as
 * final fields and offering static factories that either inflate the layout or attach to a view
 * already inflated from it. The non-deprecated inflate and bind overloads pass DataBindingUtil's
 * default component on to the deprecated ones. Those overloads do the work through
 * ViewDataBinding.inflateInternal or bind, keyed by the activity_splash layout id, and the
 * data-binding framework supplies the concrete instance that fills the fields.
 */
package com.veldevan.imihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihome.R;

public abstract class ActivitySplashBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView advertisingPageImg;

  @NonNull
  public final ConstraintLayout advertisingPagePart;

  @NonNull
  public final Button jumpButton;

  @NonNull
  public final ConstraintLayout llDefaultRoot;

  /**
   * _localFieldCount is the number of observable fields this binding tracks; the subclass passes
   * 0. The four views are expected to come from the same inflated tree as _root.
   */
  protected ActivitySplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView advertisingPageImg, ConstraintLayout advertisingPagePart, Button jumpButton,
      ConstraintLayout llDefaultRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advertisingPageImg = advertisingPageImg;
    this.advertisingPagePart = advertisingPagePart;
    this.jumpButton = jumpButton;
    this.llDefaultRoot = llDefaultRoot;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; with false, root only supplies
   * layout parameters for the new tree's root view.
   */
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySplashBinding>inflateInternal(inflater, R.layout.activity_splash, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller adds the root view itself, for
   * example through setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySplashBinding>inflateInternal(inflater, R.layout.activity_splash, null, false, component);
  }

  public static ActivitySplashBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySplashBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view having been inflated from activity_splash, since bind looks up the
    // binding class by that layout id.
    return (ActivitySplashBinding)bind(component, view, R.layout.activity_splash);
  }
}
