/*
 * Concrete binding for activity_feedback_detail. A static table maps fifteen view IDs to slots 1
 * to 15, mapBindings fills a 16-slot array from the inflated tree, and the private constructor
 * casts each slot into the parent's fields. The layout declares no variables or observed fields,
 * so invalidateAll only sets a dirty bit and executeBindings only clears it.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.view.AutoKeyboardConstraintLayout;

public class ActivityFeedbackDetailBindingImpl extends ActivityFeedbackDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is kept for the untagged root, which is why the IDs start at 1 and the array size
        // passed to mapBindings is 16.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 1);
        sViewsWithIds.put(R.id.tv_device_name, 2);
        sViewsWithIds.put(R.id.tv_feedback_time, 3);
        sViewsWithIds.put(R.id.ll_feedback_type, 4);
        sViewsWithIds.put(R.id.tv_feedback_issue, 5);
        sViewsWithIds.put(R.id.rv_media_list, 6);
        sViewsWithIds.put(R.id.tv_count_comment, 7);
        sViewsWithIds.put(R.id.tv_hint_dealing, 8);
        sViewsWithIds.put(R.id.rv_dialogue, 9);
        sViewsWithIds.put(R.id.view_comment, 10);
        sViewsWithIds.put(R.id.rv_media_comment, 11);
        sViewsWithIds.put(R.id.ed_comment, 12);
        sViewsWithIds.put(R.id.iv_send, 13);
        sViewsWithIds.put(R.id.iv_add_video, 14);
        sViewsWithIds.put(R.id.iv_add_image, 15);
    }

    public ActivityFeedbackDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings traverses the view tree once and the private constructor consumes the
        // resulting array. The argument order must match the parent constructor's parameter order,
        // not the slot order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActivityFeedbackDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, and none exist in this layout.
        super(bindingComponent, root, 0
            , (EditText) bindings[12]
            , (ImageView) bindings[15]
            , (ImageView) bindings[14]
            , (ImageView) bindings[13]
            , (LinearLayout) bindings[4]
            , (RecyclerView) bindings[9]
            , (RecyclerView) bindings[11]
            , (RecyclerView) bindings[6]
            , (NestedScrollView) bindings[1]
            , (TextView) bindings[7]
            , (TextView) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[8]
            , (LinearLayout) bindings[10]
            , (AutoKeyboardConstraintLayout) bindings[0]
            );
        // The root is exposed through the parent's field, so no private mboundView field is
        // needed. Its binding tag is cleared through that field.
        this.viewFeedbackDetailRoot.setTag(null);
        setRootTag(root);
        // Marks the binding dirty, so hasPendingBindings returns true until the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is ever set. There are no variables that would need other bits.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value is pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for every variableId without storing anything, because the layout
        // declares no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags and updates no views, since there are no binding expressions.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
