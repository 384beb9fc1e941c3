/*
 * Concrete binding for activity_faq_feedback. A static table maps view IDs to slots of the array
 * that mapBindings fills from the inflated tree, and the private constructor casts those slots
 * into the parent's fields. The layout declares no variables and no observed fields, so the
 * dirty-flag cycle does no work on the views: invalidateAll sets one bit and executeBindings
 * clears it.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imifeedbackmodule.R;

public class ActivityFaqFeedbackBindingImpl extends ActivityFaqFeedbackBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 and 1 hold the untagged root LinearLayout and a FrameLayout, so the ID-based
        // views start at slot 2. Slots 0 to 8 give the array size of 9 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.device_default, 2);
        sViewsWithIds.put(R.id.show_device_root_rl, 3);
        sViewsWithIds.put(R.id.title_device_list, 4);
        sViewsWithIds.put(R.id.device_list, 5);
        sViewsWithIds.put(R.id.title_more, 6);
        sViewsWithIds.put(R.id.more_list, 7);
        sViewsWithIds.put(R.id.next_step, 8);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final FrameLayout mboundView1;

    public ActivityFaqFeedbackBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills the array. The private constructor then
        // reads that array, which is why the array is built before the delegation.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityFaqFeedbackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, and this layout has none.
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (RecyclerView) bindings[5]
            , (RecyclerView) bindings[7]
            , (Button) bindings[8]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[6]
            );
        // Kept privately because the parent class exposes no field for the root or for the
        // FrameLayout.
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing the tags removes the binding markers that mapBindings used to find these views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Leaves the binding marked dirty, so hasPendingBindings reports true until the first
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only flag bit in use here.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId but stores nothing, since the layout has no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole of this binding pass. There are no expressions to
            // evaluate or views to update.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
