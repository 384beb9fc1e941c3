/*
 * Gives typed access to layout activity_faq's views: two plain Views and a WebView, held in public
 * final fields assigned once. The static inflate overloads and bind all reach ViewDataBinding with
 * R.layout.activity_faq. The overloads lacking a component argument pass
 * DataBindingUtil.getDefaultComponent(). ActivityFaqBindingImpl extends this class and supplies
 * the found views to the protected constructor.
 */
package com.veldevan.independent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.webkit.WebView;

import com.veldevan.independent.R;

public abstract class ActivityFaqBinding extends ViewDataBinding {
  @NonNull
  public final View layoutSelectBottom;

  @NonNull
  public final View nextStep;

  @NonNull
  public final WebView userFaqWeb;

  /**
   * The view arguments arrive from ActivityFaqBindingImpl in slot order 1 to 3; _localFieldCount
   * is 0 from that subclass.
   */
  protected ActivityFaqBinding(Object _bindingComponent, View _root, int _localFieldCount, View layoutSelectBottom, View nextStep, WebView userFaqWeb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutSelectBottom = layoutSelectBottom;
    this.nextStep = nextStep;
    this.userFaqWeb = userFaqWeb;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true attaches the inflated tree to root. False uses root only for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityFaqBinding>inflateInternal(inflater, R.layout.activity_faq, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Root null and attachToRoot false: the tree comes back unattached, with no parent layout
    // parameters applied.
    return ViewDataBinding.<ActivityFaqBinding>inflateInternal(inflater, R.layout.activity_faq, null, false, component);
  }

  public static ActivityFaqBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFaqBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects view to be the root of an inflated activity_faq, because the result is cast directly
    // to ActivityFaqBinding.
    return (ActivityFaqBinding)bind(component, view, R.layout.activity_faq);
  }
}
