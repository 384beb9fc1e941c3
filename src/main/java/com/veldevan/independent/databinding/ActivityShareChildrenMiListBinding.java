/*
 * Gives typed access to layout activity_share_children_mi_list's two views, a plain View and a
 * RecyclerView, held in public final fields set once. All static inflate and bind overloads pass
 * R.layout.activity_share_children_mi_list to ViewDataBinding. The overloads without a component
 * fill in DataBindingUtil.getDefaultComponent(). ActivityShareChildrenMiListBindingImpl extends
 * this class and provides the views it finds.
 */
package com.veldevan.independent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.independent.R;

public abstract class ActivityShareChildrenMiListBinding extends ViewDataBinding {
  @NonNull
  public final View nextStep;

  @NonNull
  public final RecyclerView userShareList;

  /**
   * Receives nextStep and userShareList in slot order 1 and 2 from
   * ActivityShareChildrenMiListBindingImpl, which passes _localFieldCount 0.
   */
  protected ActivityShareChildrenMiListBinding(Object _bindingComponent, View _root, int _localFieldCount, View nextStep, RecyclerView userShareList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nextStep = nextStep;
    this.userShareList = userShareList;
  }

  @NonNull
  public static ActivityShareChildrenMiListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root. False uses root only for layout
    // parameters, and root may then be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityShareChildrenMiListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShareChildrenMiListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityShareChildrenMiListBinding>inflateInternal(inflater, R.layout.activity_share_children_mi_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityShareChildrenMiListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false; the returned root is detached.
    return ViewDataBinding.<ActivityShareChildrenMiListBinding>inflateInternal(inflater, R.layout.activity_share_children_mi_list, null, false, component);
  }

  public static ActivityShareChildrenMiListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareChildrenMiListBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects view to be the root of an inflated activity_share_children_mi_list; the result of
    // bind is cast to this type.
    return (ActivityShareChildrenMiListBinding)bind(component, view, R.layout.activity_share_children_mi_list);
  }
}
