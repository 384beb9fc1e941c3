/*
 * Holds the six SettingsItemView rows of activity_server_code_choose as public final fields and
 * offers static inflate and bind entry points. Every entry point ends in
 * ViewDataBinding.inflateInternal or bind with this layout's id. The non-deprecated ones only add
 * DataBindingUtil's default component. The subclass finds the views and calls the protected
 * constructor.
 */
package com.veldevan.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.veldevan.personal.R;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

/**
 * Typed view holder for R.layout.activity_server_code_choose (what the data binding compiler writes); each field is a view
 * found by id when the binding is built.
 */
public abstract class ActivityServerCodeChooseBinding extends ViewDataBinding {
  /**
   * NonNull holds only while the layout keeps a view with each matching id, because the subclass
   * casts whatever it finds there.
   */
  @NonNull
  public final SettingsItemView itemDomainCn;

  @NonNull
  public final SettingsItemView itemDomainDe;

  @NonNull
  public final SettingsItemView itemDomainInTrue;

  @NonNull
  public final SettingsItemView itemDomainRu;

  @NonNull
  public final SettingsItemView itemDomainSg;

  @NonNull
  public final SettingsItemView itemDomainUs;

  /**
   * Arguments are matched by position, so their order must follow the subclass's casts. Two
   * SettingsItemView arguments swapped would still compile but bind the wrong rows.
   */
  protected ActivityServerCodeChooseBinding(Object _bindingComponent, View _root, int _localFieldCount, SettingsItemView itemDomainCn, SettingsItemView itemDomainDe, SettingsItemView itemDomainInTrue, SettingsItemView itemDomainRu, SettingsItemView itemDomainSg, SettingsItemView itemDomainUs) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDomainCn = itemDomainCn;
    this.itemDomainDe = itemDomainDe;
    this.itemDomainInTrue = itemDomainInTrue;
    this.itemDomainRu = itemDomainRu;
    this.itemDomainSg = itemDomainSg;
    this.itemDomainUs = itemDomainUs;
  }

  @NonNull
  public static ActivityServerCodeChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityServerCodeChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new view is added to root. With false, root only supplies layout
    // params, and a null root supplies none.
    return ViewDataBinding.<ActivityServerCodeChooseBinding>inflateInternal(inflater, R.layout.activity_server_code_choose, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityServerCodeChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityServerCodeChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The parent is null and nothing is attached, so the returned binding's root view stands
    // alone.
    return ViewDataBinding.<ActivityServerCodeChooseBinding>inflateInternal(inflater, R.layout.activity_server_code_choose, null, false, component);
  }

  public static ActivityServerCodeChooseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityServerCodeChooseBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view tree already inflated from this layout instead of inflating a new one.
    return (ActivityServerCodeChooseBinding)bind(component, view, R.layout.activity_server_code_choose);
  }
}
