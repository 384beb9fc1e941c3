/*
 * Exposes typed references to the three views of the fragment_share layout, along with the static
 * methods that create them. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.fragment_share, and both bind overloads go through ViewDataBinding.bind with the same
 * layout id. The concrete subclass that gets built fills the final view fields once, in the
 * constructor.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.independent.R;

public abstract class FragmentShareBinding extends ViewDataBinding {
  @NonNull
  public final SwipeRefreshLayout mainRefreshLayout;

  @NonNull
  public final View noDataView;

  @NonNull
  public final RecyclerView shareRecyclerVew;

  /**
   * The three views arrive already located by the subclass, so this constructor only passes
   * _localFieldCount on to ViewDataBinding and stores the views.
   */
  protected FragmentShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeRefreshLayout mainRefreshLayout, View noDataView, RecyclerView shareRecyclerVew) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainRefreshLayout = mainRefreshLayout;
    this.noDataView = noDataView;
    this.shareRecyclerVew = shareRecyclerVew;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the process-wide default binding component, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The binding component is passed as Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.someLayout, viewGroup,
   * * attachToRoot, component) instead.
   */
  @NonNull
  @Deprecated
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentShareBinding>inflateInternal(inflater, R.layout.fragment_share, root, attachToRoot, component);
  }

  /**
   * The binding component is passed as Object.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.someLayout, root, false,
   * component) instead.
   */
  @NonNull
  @Deprecated
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the root view's layout params are not
    // resolved against any container.
    return ViewDataBinding.<FragmentShareBinding>inflateInternal(inflater, R.layout.fragment_share, null, false, component);
  }

  public static FragmentShareBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The binding component is passed as Object.
   * @Deprecated Use DataBindingUtil.bind(view, component) instead.
   */
  @Deprecated
  public static FragmentShareBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from fragment_share, since the layout id
    // decides which binding class is built.
    return (FragmentShareBinding)bind(component, view, R.layout.fragment_share);
  }
}
