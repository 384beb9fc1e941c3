/*
 * Typed holder for the views of the activity_feedback_edit layout: type, location and device rows,
 * the issue and email inputs with a length counter, screenshot, video and audio lists with counts,
 * an agreement checkbox, a login tip and a next-step button. The static inflate and bind overloads
 * without a component pass DataBindingUtil's default component to the deprecated overloads. Those
 * end in ViewDataBinding.inflateInternal or the base bind, and that result's constructor sets
 * every final field once.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imifeedbackmodule.R;

public abstract class ActivityFeedbackEditBinding extends ViewDataBinding {
  /**
   * audioList and videoList are separate RecyclerViews, and each needs its own adapter supplied by
   * the screen.
   */
  @NonNull
  public final RecyclerView audioList;

  @NonNull
  public final EditText edFeedbackEmail;

  /**
   * Issue text input. tvIssueLength is a separate TextView, so any length display must be updated
   * by the screen's own listener.
   */
  @NonNull
  public final EditText edFeedbackIssue;

  /**
   * Declared as a CheckBox, so its state is read with isChecked and changed with setChecked.
   */
  @NonNull
  public final CheckBox ivAgree;

  @NonNull
  public final ImageView ivFeedbackLogIssue;

  /**
   * The ll* rows are LinearLayout containers. Hiding one with setVisibility hides its whole row,
   * including the matching tv* label.
   */
  @NonNull
  public final LinearLayout llFeedbackDeviceName;

  @NonNull
  public final LinearLayout llFeedbackEmail;

  @NonNull
  public final LinearLayout llFeedbackIssue;

  @NonNull
  public final LinearLayout llFeedbackLocation;

  @NonNull
  public final LinearLayout llFeedbackType;

  /**
   * Plain TextView, so any click handling or visibility changes must be attached by the screen.
   */
  @NonNull
  public final TextView loginTips;

  @NonNull
  public final Button nextStep;

  @NonNull
  public final TextView tvFeedbackDeviceName;

  @NonNull
  public final TextView tvFeedbackLocation;

  @NonNull
  public final TextView tvFeedbackType;

  @NonNull
  public final TextView tvIssueLength;

  /**
   * tvScreenshotCount and tvVideoCount are plain TextViews, so the screen must rewrite them
   * whenever the matching list changes.
   */
  @NonNull
  public final TextView tvScreenshotCount;

  @NonNull
  public final TextView tvVideoCount;

  @NonNull
  public final RecyclerView videoList;

  /**
   * Invoked by the generated subclass with views already located in the layout. Parameters are in
   * alphabetical order, so a new view changes this signature.
   */
  protected ActivityFeedbackEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView audioList, EditText edFeedbackEmail,
      EditText edFeedbackIssue, CheckBox ivAgree, ImageView ivFeedbackLogIssue,
      LinearLayout llFeedbackDeviceName, LinearLayout llFeedbackEmail, LinearLayout llFeedbackIssue,
      LinearLayout llFeedbackLocation, LinearLayout llFeedbackType, TextView loginTips,
      Button nextStep, TextView tvFeedbackDeviceName, TextView tvFeedbackLocation,
      TextView tvFeedbackType, TextView tvIssueLength, TextView tvScreenshotCount,
      TextView tvVideoCount, RecyclerView videoList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioList = audioList;
    this.edFeedbackEmail = edFeedbackEmail;
    this.edFeedbackIssue = edFeedbackIssue;
    this.ivAgree = ivAgree;
    this.ivFeedbackLogIssue = ivFeedbackLogIssue;
    this.llFeedbackDeviceName = llFeedbackDeviceName;
    this.llFeedbackEmail = llFeedbackEmail;
    this.llFeedbackIssue = llFeedbackIssue;
    this.llFeedbackLocation = llFeedbackLocation;
    this.llFeedbackType = llFeedbackType;
    this.loginTips = loginTips;
    this.nextStep = nextStep;
    this.tvFeedbackDeviceName = tvFeedbackDeviceName;
    this.tvFeedbackLocation = tvFeedbackLocation;
    this.tvFeedbackType = tvFeedbackType;
    this.tvIssueLength = tvIssueLength;
    this.tvScreenshotCount = tvScreenshotCount;
    this.tvVideoCount = tvVideoCount;
    this.videoList = videoList;
  }

  @NonNull
  public static ActivityFeedbackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot behave as in LayoutInflater.inflate: when attachToRoot is false, root
    // only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout resource is fixed, so every overload yields activity_feedback_edit.
    return ViewDataBinding.<ActivityFeedbackEditBinding>inflateInternal(inflater, R.layout.activity_feedback_edit, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFeedbackEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component to the parentless, non-attaching overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root, for example with
    // setContentView.
    return ViewDataBinding.<ActivityFeedbackEditBinding>inflateInternal(inflater, R.layout.activity_feedback_edit, null, false, component);
  }

  public static ActivityFeedbackEditBinding bind(@NonNull View view) {
    // Binds a view inflated elsewhere, which must be the root of this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFeedbackEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind result is cast to this type, so the given view must come from
    // activity_feedback_edit.
    return (ActivityFeedbackEditBinding)bind(component, view, R.layout.activity_feedback_edit);
  }
}
