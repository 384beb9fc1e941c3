package com.veldevan.personal.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.personal.R;

/**
 * Base binding for the agreement layout; it holds the checkbox, the two action views and the title
 * bar.
 */
public abstract class ActivityRecallAgreeBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatCheckedTextView abandon;
    @NonNull
    public final androidx.appcompat.widget.AppCompatCheckBox cbAgree;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView confirm;
    @NonNull
    public final View titleBar;
    protected ActivityRecallAgreeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatCheckedTextView abandon, androidx.appcompat.widget.AppCompatCheckBox cbAgree
        , androidx.appcompat.widget.AppCompatTextView confirm, View titleBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.abandon = abandon;
        this.cbAgree = cbAgree;
        this.confirm = confirm;
        this.titleBar = titleBar;
    }
    /**
     * Inflates with the default binding component; pass attachToRoot true only when root is not
     * null.
     */
    @NonNull
    public static ActivityRecallAgreeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityRecallAgreeBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds an already inflated view; the view must come from this layout, or the cast of the
     * result fails.
     */
    public static ActivityRecallAgreeBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityRecallAgreeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which binding class is built, so the cast holds only while the
        // layout and this class stay paired.
        return (ActivityRecallAgreeBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_recall_agree, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static ActivityRecallAgreeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return (ActivityRecallAgreeBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_recall_agree, null, false, component);
    }
    @Deprecated
    public static ActivityRecallAgreeBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The component is passed through as given; a null value means no custom binding adapters
        // are used.
        return (ActivityRecallAgreeBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.activity_recall_agree);
    }
}
