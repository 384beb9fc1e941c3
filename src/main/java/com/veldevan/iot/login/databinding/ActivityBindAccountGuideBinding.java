/*
 * Abstract binding for activity_bind_account_guide that exposes the two buttons and the email text
 * view as final fields. Every inflate overload ends in ViewDataBinding.inflateInternal with this
 * layout's id. bind wraps a view that is already inflated and goes through the mapper. The short
 * forms fill in DataBindingUtil.getDefaultComponent() and delegate to the deprecated forms that
 * take an explicit component.
 */
package com.veldevan.iot.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.iot.login.R;

public abstract class ActivityBindAccountGuideBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBindAccount;

  @NonNull
  public final Button btnBindOtherAccount;

  @NonNull
  public final AppCompatTextView tvImiEmail;

  /**
   * The subclass constructor passes in the views already taken from its bindings array and cast.
   * _localFieldCount is the number of observable fields the binding watches.
   */
  protected ActivityBindAccountGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBindAccount, Button btnBindOtherAccount, AppCompatTextView tvImiEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBindAccount = btnBindAccount;
    this.btnBindOtherAccount = btnBindOtherAccount;
    this.tvImiEmail = tvImiEmail;
  }

  @NonNull
  public static ActivityBindAccountGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBindAccountGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false gives a detached root, which the caller must add to a
    // hierarchy.
    return ViewDataBinding.<ActivityBindAccountGuideBinding>inflateInternal(inflater, R.layout.activity_bind_account_guide, null, false, component);
  }

  @NonNull
  public static ActivityBindAccountGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBindAccountGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a parent given, attachToRoot decides whether the inflated root is added to that parent
    // or only uses it for layout parameters.
    return ViewDataBinding.<ActivityBindAccountGuideBinding>inflateInternal(inflater, R.layout.activity_bind_account_guide, root, attachToRoot, component);
  }

  public static ActivityBindAccountGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBindAccountGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must carry this layout's tag. A view from another layout either yields null or,
    // through DataBinderMapperImpl, an IllegalArgumentException, so the cast never applies to the
    // wrong binding class.
    return (ActivityBindAccountGuideBinding)bind(component, view, R.layout.activity_bind_account_guide);
  }
}
