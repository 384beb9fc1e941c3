/*
 * Declares the typed view handles and the bindable view model for the event download screen,
 * leaving the binding logic to a subclass. Every static inflate and bind method ends in the data
 * binding library with the module_event_download layout. The shorter overloads fill in the default
 * binding component and then call the longer ones.
 */
package com.veldevan.event.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.event.R;
import com.veldevan.event.page.eventdownload.EventDownloadViewModel;

public abstract class ModuleEventDownloadBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivLeft;

  @NonNull
  public final AppCompatImageView ivRight;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final RecyclerView rvDownload;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Holds the model last passed to setViewModel; getViewModel returns it and may return null.
   */
  @Bindable
  protected EventDownloadViewModel viewModel;

  /**
   * Receives views the subclass has already located and keeps them in final fields;
   * _localFieldCount is the number of observable fields the subclass tracks.
   */
  protected ModuleEventDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivLeft, AppCompatImageView ivRight, LinearLayout llDelete,
      RecyclerView rvDownload, AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.llDelete = llDelete;
    this.rvDownload = rvDownload;
    this.tvTitle = tvTitle;
  }

  /**
   * Implementations store the model and schedule a rebind so the views reflect it.
   */
  public abstract void setViewModel(@Nullable EventDownloadViewModel viewModel);

  @Nullable
  public EventDownloadViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ModuleEventDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ModuleEventDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ModuleEventDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ModuleEventDownloadBinding>inflateInternal(inflater, R.layout.module_event_download, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ModuleEventDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ModuleEventDownloadBinding>inflateInternal(inflater, R.layout.module_event_download, null, false, component);
  }

  public static ModuleEventDownloadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ModuleEventDownloadBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the layout's binding cast to this type, so the view is expected to come from
    // module_event_download.
    return (ModuleEventDownloadBinding)bind(component, view, R.layout.module_event_download);
  }
}
