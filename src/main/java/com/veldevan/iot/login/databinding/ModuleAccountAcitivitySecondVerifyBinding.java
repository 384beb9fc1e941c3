/*
 * Abstract binding for module_account_acitivity_second_verify. It exposes a ToggleButton and two
 * text views, and holds one bindable SecondVerifyViewModel. mViewModel is written only through the
 * abstract setViewModel, which the subclass implements so it can mark the binding dirty, and it is
 * read through getViewModel. Inflation and binding follow the usual pattern: inflateInternal with
 * this layout's id, or bind through the mapper, with the default component filled in by the short
 * overloads.
 */
package com.veldevan.iot.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.iot.aep.oa.page.secondverify.SecondVerifyViewModel;
import com.veldevan.iot.login.R;

public abstract class ModuleAccountAcitivitySecondVerifyBinding extends ViewDataBinding {
  @NonNull
  public final ToggleButton tbVerify;

  @NonNull
  public final AppCompatTextView tvSecondLogin;

  @NonNull
  public final AppCompatTextView tvSecondLoginTip;

  @Bindable
  protected SecondVerifyViewModel mViewModel;

  protected ModuleAccountAcitivitySecondVerifyBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ToggleButton tbVerify, AppCompatTextView tvSecondLogin,
      AppCompatTextView tvSecondLoginTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tbVerify = tbVerify;
    this.tvSecondLogin = tvSecondLogin;
    this.tvSecondLoginTip = tvSecondLoginTip;
  }

  /**
   * The subclass must store the model, set its dirty bit and request a rebind. Assigning the field
   * directly would skip the rebind.
   */
  public abstract void setViewModel(@Nullable SecondVerifyViewModel viewModel);

  /**
   * Returns null until setViewModel has been called, and again after it is called with null.
   */
  @Nullable
  public SecondVerifyViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ModuleAccountAcitivitySecondVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModuleAccountAcitivitySecondVerifyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Gives a detached root with no model set yet. The drawable shown is the one for a null model
    // until setViewModel is called and the binding runs.
    return ViewDataBinding.<ModuleAccountAcitivitySecondVerifyBinding>inflateInternal(inflater, R.layout.module_account_acitivity_second_verify, null, false, component);
  }

  @NonNull
  public static ModuleAccountAcitivitySecondVerifyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModuleAccountAcitivitySecondVerifyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ModuleAccountAcitivitySecondVerifyBinding>inflateInternal(inflater, R.layout.module_account_acitivity_second_verify, root, attachToRoot, component);
  }

  public static ModuleAccountAcitivitySecondVerifyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModuleAccountAcitivitySecondVerifyBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view's tag names this layout.
    return (ModuleAccountAcitivitySecondVerifyBinding)bind(component, view, R.layout.module_account_acitivity_second_verify);
  }
}
