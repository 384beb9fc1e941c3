/*
 * Exposes the four views of the recall final layout as typed fields and offers static factories
 * for it. The short inflate and bind overloads supply DataBindingUtil.getDefaultComponent() and
 * hand off to the deprecated overloads. Those ask ViewDataBinding for
 * R.layout.activity_recall_final and cast the result. A subclass constructor supplies the views it
 * located, and the fields are final.
 */
package com.veldevan.imihome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.imihome.R;

public abstract class ActivityRecallFinalBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView confirm;
    @NonNull
    public final androidx.constraintlayout.utils.widget.ImageFilterView ivAttention;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView think;
    @NonNull
    public final View titleBar;
    protected ActivityRecallFinalBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatTextView confirm, androidx.constraintlayout.utils.widget.ImageFilterView ivAttention
        , androidx.appcompat.widget.AppCompatTextView think, View titleBar
    ) {
        // Views are taken in alphabetical field order, with confirm first and titleBar last, after
        // the parent has stored the component, root and observed-field count.
        super(_bindingComponent, _root, _localFieldCount);
        this.confirm = confirm;
        this.ivAttention = ivAttention;
        this.think = think;
        this.titleBar = titleBar;
    }
    @NonNull
    public static ActivityRecallFinalBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated view to root; false uses root only for layout
        // parameters.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityRecallFinalBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Passes no parent, so the returned root has no layout parameters from one.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityRecallFinalBinding bind(@NonNull android.view.View view) {
        // Only a root view of this layout can be bound, as the lookup is keyed by
        // R.layout.activity_recall_final.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityRecallFinalBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityRecallFinalBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_recall_final, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static ActivityRecallFinalBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return (ActivityRecallFinalBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_recall_final, null, false, component);
    }
    @Deprecated
    public static ActivityRecallFinalBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Returns the cast result of ViewDataBinding.bind for this layout id with the given
        // component.
        return (ActivityRecallFinalBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.activity_recall_final);
    }
}
