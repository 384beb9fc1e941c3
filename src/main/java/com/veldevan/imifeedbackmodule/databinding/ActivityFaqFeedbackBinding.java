/*
 * Typed holder for the views of the activity_faq_feedback layout: a device area, two lists with
 * titles and a next-step button. The inflate and bind overloads that take no component pass
 * DataBindingUtil's default component to the deprecated overloads. Those end in
 * ViewDataBinding.inflateInternal or the base bind, which build the concrete subclass, and its
 * constructor sets each final view field once.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imifeedbackmodule.R;

public abstract class ActivityFaqFeedbackBinding extends ViewDataBinding {
  /**
   * Plain View rather than a widget subtype, so callers can only use generic View operations on it
   * without casting.
   */
  @NonNull
  public final View deviceDefault;

  @NonNull
  public final RecyclerView deviceList;

  @NonNull
  public final RecyclerView moreList;

  @NonNull
  public final Button nextStep;

  @NonNull
  public final LinearLayout showDeviceRootRl;

  @NonNull
  public final TextView titleDeviceList;

  @NonNull
  public final TextView titleMore;

  /**
   * Called only by the generated subclass, which passes in views it has already located in the
   * inflated layout. The fields are final and are never reassigned.
   */
  protected ActivityFaqFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View deviceDefault, RecyclerView deviceList, RecyclerView moreList, Button nextStep,
      LinearLayout showDeviceRootRl, TextView titleDeviceList, TextView titleMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceDefault = deviceDefault;
    this.deviceList = deviceList;
    this.moreList = moreList;
    this.nextStep = nextStep;
    this.showDeviceRootRl = showDeviceRootRl;
    this.titleDeviceList = titleDeviceList;
    this.titleMore = titleMore;
  }

  @NonNull
  public static ActivityFaqFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot behave as in LayoutInflater.inflate: when attachToRoot is false, root
    // only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFaqFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout resource is fixed here, so every inflate overload produces this one layout.
    return ViewDataBinding.<ActivityFaqFeedbackBinding>inflateInternal(inflater, R.layout.activity_faq_feedback, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFaqFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFaqFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to the hierarchy itself.
    return ViewDataBinding.<ActivityFaqFeedbackBinding>inflateInternal(inflater, R.layout.activity_faq_feedback, null, false, component);
  }

  public static ActivityFaqFeedbackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFaqFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_faq_feedback layout, because the base
    // result is cast to this type.
    return (ActivityFaqFeedbackBinding)bind(component, view, R.layout.activity_faq_feedback);
  }
}
