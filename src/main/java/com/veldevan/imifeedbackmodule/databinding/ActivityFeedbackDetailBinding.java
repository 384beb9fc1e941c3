/*
 * Typed holder for the views of the activity_feedback_detail layout: device and time labels, the
 * issue text, media and dialogue lists, and a comment bar with an input, a send button and
 * add-image and add-video buttons. The overloads without a component argument pass
 * DataBindingUtil's default component to the deprecated overloads. Those reach
 * ViewDataBinding.inflateInternal or the base bind, and the resulting subclass sets every final
 * field in the protected constructor.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.view.AutoKeyboardConstraintLayout;

public abstract class ActivityFeedbackDetailBinding extends ViewDataBinding {
  /**
   * Comment input typed as EditText, so its text is read through getText.
   */
  @NonNull
  public final EditText edComment;

  @NonNull
  public final ImageView ivAddImage;

  @NonNull
  public final ImageView ivAddVideo;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final LinearLayout llFeedbackType;

  /**
   * rvDialogue, rvMediaComment and rvMediaList are three separate RecyclerViews, and each needs
   * its own adapter and layout manager set by the caller.
   */
  @NonNull
  public final RecyclerView rvDialogue;

  @NonNull
  public final RecyclerView rvMediaComment;

  @NonNull
  public final RecyclerView rvMediaList;

  /**
   * Scroll container typed as NestedScrollView, so nested scrolling with the RecyclerViews inside
   * it is supported.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvCountComment;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvFeedbackIssue;

  @NonNull
  public final TextView tvFeedbackTime;

  @NonNull
  public final TextView tvHintDealing;

  @NonNull
  public final LinearLayout viewComment;

  /**
   * The layout root itself (slot 0 in the implementation), typed as the module's
   * AutoKeyboardConstraintLayout, so anything that class adds is reached through this field.
   */
  @NonNull
  public final AutoKeyboardConstraintLayout viewFeedbackDetailRoot;

  /**
   * Receives the views already cast by the generated subclass. Each is assigned once to a final
   * field and never replaced.
   */
  protected ActivityFeedbackDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText edComment, ImageView ivAddImage, ImageView ivAddVideo,
      ImageView ivSend, LinearLayout llFeedbackType, RecyclerView rvDialogue,
      RecyclerView rvMediaComment, RecyclerView rvMediaList, NestedScrollView scrollView,
      TextView tvCountComment, TextView tvDeviceName, TextView tvFeedbackIssue,
      TextView tvFeedbackTime, TextView tvHintDealing, LinearLayout viewComment,
      AutoKeyboardConstraintLayout viewFeedbackDetailRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edComment = edComment;
    this.ivAddImage = ivAddImage;
    this.ivAddVideo = ivAddVideo;
    this.ivSend = ivSend;
    this.llFeedbackType = llFeedbackType;
    this.rvDialogue = rvDialogue;
    this.rvMediaComment = rvMediaComment;
    this.rvMediaList = rvMediaList;
    this.scrollView = scrollView;
    this.tvCountComment = tvCountComment;
    this.tvDeviceName = tvDeviceName;
    this.tvFeedbackIssue = tvFeedbackIssue;
    this.tvFeedbackTime = tvFeedbackTime;
    this.tvHintDealing = tvHintDealing;
    this.viewComment = viewComment;
    this.viewFeedbackDetailRoot = viewFeedbackDetailRoot;
  }

  @NonNull
  public static ActivityFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot follow LayoutInflater.inflate: with attachToRoot false, root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Fixes the layout resource, so every overload inflates activity_feedback_detail.
    return ViewDataBinding.<ActivityFeedbackDetailBinding>inflateInternal(inflater, R.layout.activity_feedback_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, ending in the parentless, non-attaching inflate below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the returned root has no layout parameters from a container until the
    // caller adds it somewhere.
    return ViewDataBinding.<ActivityFeedbackDetailBinding>inflateInternal(inflater, R.layout.activity_feedback_detail, null, false, component);
  }

  public static ActivityFeedbackDetailBinding bind(@NonNull View view) {
    // Used for a view inflated elsewhere, for example by setContentView, that must be the root of
    // this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFeedbackDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The base result is cast to this type, so a view from another layout would not produce a
    // binding of this class.
    return (ActivityFeedbackDetailBinding)bind(component, view, R.layout.activity_feedback_detail);
  }
}
