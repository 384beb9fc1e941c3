/*
 * Declares the typed view fields and the factory methods for the fragment_my layout. A concrete
 * subclass maps the inflated hierarchy and passes each view to the protected constructor, which
 * stores them in final fields. Callers get an instance through inflate or bind; these route
 * through ViewDataBinding with R.layout.fragment_my and, in the shorter overloads, the default
 * binding component from DataBindingUtil. The view model sits in a bindable field that subclasses
 * set and getViewModel returns.
 */
package com.veldevan.imihome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihome.R;
import com.veldevan.imihome.fragment.mine.MineViewModel;

public abstract class FragmentMyBinding extends ViewDataBinding {

  /**
   * The 27 views arrive in alphabetical order of field name and are stored one-to-one, so a
   * subclass must pass them in exactly this order. _localFieldCount goes to ViewDataBinding as the
   * number of observable fields to track.
   */
  protected FragmentMyBinding(Object _bindingComponent, View _root, int _localFieldCount
      , ImageView iconAbout, ImageView iconFeedback, ImageView iconHelp, ImageView iconSetting,
      ImageView iconShare, ImageView iconUpdate, ImageView ivMyHeadIcon, ImageView newFeedbackRed,
      ImageView newUpdateRed, RelativeLayout rlAbout, RelativeLayout rlHelp,
      RelativeLayout rlHelpFeedback, RelativeLayout rlSetting, RelativeLayout rlShare,
      RelativeLayout rlUpdate, RelativeLayout rlUserInfo, ImageView shareRedTips,
      ImageView turnNext, TextView tvAbout, TextView tvFeedback, TextView tvHelp, TextView tvMyID,
      TextView tvMyName, TextView tvSetting, TextView tvShare, TextView tvUpdate,
      TextView tvVersionCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconAbout = iconAbout;
    this.iconFeedback = iconFeedback;
    this.iconHelp = iconHelp;
    this.iconSetting = iconSetting;
    this.iconShare = iconShare;
    this.iconUpdate = iconUpdate;
    this.ivMyHeadIcon = ivMyHeadIcon;
    this.newFeedbackRed = newFeedbackRed;
    this.newUpdateRed = newUpdateRed;
    this.rlAbout = rlAbout;
    this.rlHelp = rlHelp;
    this.rlHelpFeedback = rlHelpFeedback;
    this.rlSetting = rlSetting;
    this.rlShare = rlShare;
    this.rlUpdate = rlUpdate;
    this.rlUserInfo = rlUserInfo;
    this.shareRedTips = shareRedTips;
    this.turnNext = turnNext;
    this.tvAbout = tvAbout;
    this.tvFeedback = tvFeedback;
    this.tvHelp = tvHelp;
    this.tvMyID = tvMyID;
    this.tvMyName = tvMyName;
    this.tvSetting = tvSetting;
    this.tvShare = tvShare;
    this.tvUpdate = tvUpdate;
    this.tvVersionCode = tvVersionCode;
  }

  /**
   * Stays null until a subclass's setViewModel stores a value.
   */
  @Bindable
  protected MineViewModel viewModel;

  @NonNull
  public final ImageView iconAbout;

  @NonNull
  public final ImageView iconFeedback;

  @NonNull
  public final ImageView iconHelp;

  @NonNull
  public final ImageView iconSetting;

  @NonNull
  public final ImageView iconShare;

  @NonNull
  public final ImageView iconUpdate;

  @NonNull
  public final ImageView ivMyHeadIcon;

  @NonNull
  public final ImageView newFeedbackRed;

  @NonNull
  public final ImageView newUpdateRed;

  @NonNull
  public final RelativeLayout rlAbout;

  @NonNull
  public final RelativeLayout rlHelp;

  @NonNull
  public final RelativeLayout rlHelpFeedback;

  @NonNull
  public final RelativeLayout rlSetting;

  @NonNull
  public final RelativeLayout rlShare;

  @NonNull
  public final RelativeLayout rlUpdate;

  @NonNull
  public final RelativeLayout rlUserInfo;

  @NonNull
  public final ImageView shareRedTips;

  @NonNull
  public final ImageView turnNext;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvMyID;

  @NonNull
  public final TextView tvMyName;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvVersionCode;

  /**
   * Each subclass decides whether storing the model also triggers a rebind.
   */
  public abstract void setViewModel(@Nullable MineViewModel viewModel);

  /**
   * Returns the last model stored, or null if none has been set.
   */
  @Nullable
  public MineViewModel getViewModel() {
    return viewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, and the returned binding's root
   * view is not added to it.
   */
  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Inflates with no parent, so the layout's root-level layout parameters are not applied until
   * the view is added to a container.
   */
  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  /**
   * The given view must be the root of an inflated fragment_my layout; the result is cast to this
   * type.
   */
  public static FragmentMyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  /**
   * The deprecated overloads take an explicit binding component typed as Object. The
   * non-deprecated ones above call them with DataBindingUtil's default component.
   */
  @Deprecated
  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentMyBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_my, root, attachToRoot, bindingComponent);
  }
  @Deprecated
  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    return (FragmentMyBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_my, null, false, bindingComponent);
  }
  @Deprecated
  public static FragmentMyBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The layout id tells ViewDataBinding which layout the given view is expected to come from.
    return (FragmentMyBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_my);
  }
}
