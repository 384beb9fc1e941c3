/*
 * Gives typed access to six views of layout activity_new_comm_share_mi: two plain Views, two
 * TextViews, an ImageView and a Button, held in public final fields set once. The static inflate
 * and bind overloads all hand R.layout.activity_new_comm_share_mi to ViewDataBinding. The ones
 * without a component argument use DataBindingUtil.getDefaultComponent().
 * ActivityNewCommShareMiBindingImpl extends this class and supplies the views.
 */
package com.veldevan.independent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.independent.R;

public abstract class ActivityNewCommShareMiBinding extends ViewDataBinding {
  @NonNull
  public final View closeChoose;

  @NonNull
  public final TextView codeChoose;

  @NonNull
  public final ImageView deviceShareIcon;

  @NonNull
  public final View llCodeSelectContent;

  @NonNull
  public final Button shareOkBtn;

  @NonNull
  public final TextView tvDeviceName;

  /**
   * View parameters come in the order of slots 1 to 6 in ActivityNewCommShareMiBindingImpl's
   * sViewsWithIds. _localFieldCount is 0 from that subclass.
   */
  protected ActivityNewCommShareMiBinding(Object _bindingComponent, View _root, int _localFieldCount, View closeChoose, TextView codeChoose, ImageView deviceShareIcon, View llCodeSelectContent, Button shareOkBtn, TextView tvDeviceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeChoose = closeChoose;
    this.codeChoose = codeChoose;
    this.deviceShareIcon = deviceShareIcon;
    this.llCodeSelectContent = llCodeSelectContent;
    this.shareOkBtn = shareOkBtn;
    this.tvDeviceName = tvDeviceName;
  }

  @NonNull
  public static ActivityNewCommShareMiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is true the inflated tree becomes a child of root. When false, root only
    // lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNewCommShareMiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNewCommShareMiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityNewCommShareMiBinding>inflateInternal(inflater, R.layout.activity_new_comm_share_mi, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityNewCommShareMiBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and attachToRoot false, so the caller receives a detached tree to add somewhere
    // itself.
    return ViewDataBinding.<ActivityNewCommShareMiBinding>inflateInternal(inflater, R.layout.activity_new_comm_share_mi, null, false, component);
  }

  public static ActivityNewCommShareMiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNewCommShareMiBinding bind(@NonNull View view, @Nullable Object component) {
    // view has to be the root of an inflated activity_new_comm_share_mi, because the result is
    // cast to this type without a check here.
    return (ActivityNewCommShareMiBinding)bind(component, view, R.layout.activity_new_comm_share_mi);
  }
}
