/*
 * Gives typed access to layout activity_feedback's Button and two EditTexts through public final
 * fields set once by the protected constructor. Every static inflate and bind overload passes
 * R.layout.activity_feedback to ViewDataBinding. The overloads that take no component insert
 * DataBindingUtil.getDefaultComponent(). ActivityFeedbackBindingImpl extends this class and
 * supplies the views it looks up.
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
import android.widget.EditText;

import com.veldevan.independent.R;

public abstract class ActivityFeedbackBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCommit;

  @NonNull
  public final EditText etContactWay;

  @NonNull
  public final EditText etIssueContent;

  /**
   * Takes btnCommit, etContactWay and etIssueContent in the slot order 1 to 3 used by
   * ActivityFeedbackBindingImpl; that subclass passes _localFieldCount 0.
   */
  protected ActivityFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnCommit, EditText etContactWay, EditText etIssueContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCommit = btnCommit;
    this.etContactWay = etContactWay;
    this.etIssueContent = etIssueContent;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the inflated tree under root. False uses root only to build layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the returned root is unattached and carries no parent-derived
    // layout parameters.
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, null, false, component);
  }

  public static ActivityFeedbackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of an inflated activity_feedback; the value bind returns is
    // cast to ActivityFeedbackBinding.
    return (ActivityFeedbackBinding)bind(component, view, R.layout.activity_feedback);
  }
}
