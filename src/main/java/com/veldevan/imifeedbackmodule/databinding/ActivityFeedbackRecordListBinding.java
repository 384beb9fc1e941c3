/*
 * Declares the four named views of activity_feedback_record_list as final fields, along with the
 * static ways to get a binding for that layout. inflate creates the views and binds them, while
 * bind wraps views that are already inflated. Every path ends in the data binding library, which
 * picks the concrete class for this layout through the module's mapper.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.veldevan.imifeedbackmodule.R;

/**
 * Typed view holder for R.layout.activity_feedback_record_list (what the data binding compiler writes); each field is a view
 * found by id when the binding is built.
 */
public abstract class ActivityFeedbackRecordListBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final SwipeRefreshLayout mainRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlDelete;

  /**
   * Only a subclass can construct it; the views arrive already found, so each field is set once
   * here and never changes.
   */
  protected ActivityFeedbackRecordListBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llDelete, SwipeRefreshLayout mainRefreshLayout, RecyclerView recyclerView, RelativeLayout rlDelete) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llDelete = llDelete;
    this.mainRefreshLayout = mainRefreshLayout;
    this.recyclerView = recyclerView;
    this.rlDelete = rlDelete;
  }

  @NonNull
  public static ActivityFeedbackRecordListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component; attachToRoot true adds the new views to root, while false only
    // uses root for layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackRecordListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityFeedbackRecordListBinding>inflateInternal(inflater, R.layout.activity_feedback_record_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFeedbackRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are ignored.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackRecordListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityFeedbackRecordListBinding>inflateInternal(inflater, R.layout.activity_feedback_record_list, null, false, component);
  }

  public static ActivityFeedbackRecordListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFeedbackRecordListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns the binding class for this layout id; a view
    // carrying another layout's tag, or no tag at all, makes the mapper throw instead.
    return (ActivityFeedbackRecordListBinding)bind(component, view, R.layout.activity_feedback_record_list);
  }
}
