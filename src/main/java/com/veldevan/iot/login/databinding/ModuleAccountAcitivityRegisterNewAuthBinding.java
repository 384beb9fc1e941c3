/*
 * Abstract binding for module_account_acitivity_register_new_auth. It exposes back and next
 * buttons, a page title and a password-register title, the LinearLayout container smsCodeRoot3 and
 * an SmsCodeWidget. There are no bindable variables, so the class only holds view references and
 * creation helpers. The inflate overloads reach ViewDataBinding.inflateInternal with this layout's
 * id, bind goes through the mapper, and the short forms supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.veldevan.iot.login.databinding;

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

import com.veldevan.iot.login.R;
import com.fentaria.view.base.SmsCodeWidget;

public abstract class ModuleAccountAcitivityRegisterNewAuthBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView pwdRegisterTitle;

  @NonNull
  public final LinearLayout smsCodeRoot3;

  @NonNull
  public final SmsCodeWidget smsCodeWidget;

  @NonNull
  public final TextView tvPageTitle;

  /**
   * The fields are assigned once here and never change. The order of the parameters follows the
   * field names, not the slot numbers of the views in the subclass's bindings array.
   */
  protected ModuleAccountAcitivityRegisterNewAuthBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button back, Button next, TextView pwdRegisterTitle,
      LinearLayout smsCodeRoot3, SmsCodeWidget smsCodeWidget, TextView tvPageTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.next = next;
    this.pwdRegisterTitle = pwdRegisterTitle;
    this.smsCodeRoot3 = smsCodeRoot3;
    this.smsCodeWidget = smsCodeWidget;
    this.tvPageTitle = tvPageTitle;
  }

  @NonNull
  public static ModuleAccountAcitivityRegisterNewAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root detached. The caller must attach it, for example
    // with setContentView on binding.getRoot().
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModuleAccountAcitivityRegisterNewAuthBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ModuleAccountAcitivityRegisterNewAuthBinding>inflateInternal(inflater, R.layout.module_account_acitivity_register_new_auth, null, false, component);
  }

  @NonNull
  public static ModuleAccountAcitivityRegisterNewAuthBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // If root is non-null and attachToRoot is false, the parent supplies layout parameters only,
    // and the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ModuleAccountAcitivityRegisterNewAuthBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The layout id is fixed here, so the returned binding always matches this class.
    return ViewDataBinding.<ModuleAccountAcitivityRegisterNewAuthBinding>inflateInternal(inflater, R.layout.module_account_acitivity_register_new_auth, root, attachToRoot, component);
  }

  public static ModuleAccountAcitivityRegisterNewAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModuleAccountAcitivityRegisterNewAuthBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must carry this layout's root tag, or the mapper lookup throws or yields null. The
    // cast only holds when the tag matches.
    return (ModuleAccountAcitivityRegisterNewAuthBinding)bind(component, view, R.layout.module_account_acitivity_register_new_auth);
  }
}
