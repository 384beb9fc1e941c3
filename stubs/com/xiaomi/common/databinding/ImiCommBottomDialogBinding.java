// Stand-in for the data-binding class that the Xiaomi common UI library generates for its
// R.layout.imi_comm_bottom_dialog (written the way the binding compiler writes it).
package com.xiaomi.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xiaomi.common.R;

/**
 * Binding for R.layout.imi_comm_bottom_dialog: title, message, a right-hand text and the bottom
 * button row (holding tv_negative and tv_positive).
 */
public abstract class ImiCommBottomDialogBinding extends ViewDataBinding {
  @NonNull
  public final View bottom;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvTitle;

  protected ImiCommBottomDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottom, TextView tvMessage, TextView tvRight, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottom = bottom;
    this.tvMessage = tvMessage;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ImiCommBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ImiCommBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ImiCommBottomDialogBinding>inflateInternal(inflater, R.layout.imi_comm_bottom_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ImiCommBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ImiCommBottomDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ImiCommBottomDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (ImiCommBottomDialogBinding)bind(component, view, R.layout.imi_comm_bottom_dialog);
  }
}
