/*
 * Concrete binding for activity_license that collects the layout's views into a 14-slot array and
 * passes them to the abstract parent. sViewsWithIds assigns slots 1 through 13 by view id. Slot 0,
 * a LinearLayout with no id entry, is kept privately as mboundView0. No variables are bound, so
 * mDirtyFlags is the only state: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it, each under the same lock.
 */
package com.veldevan.imihome.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihome.R;

public class ActivityLicenseBindingImpl extends ActivityLicenseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers are positions in the array from mapBindings. For example, R.id.btnRevoke
        // maps to 13, and bindings[13] becomes the btnRevoke argument, cast to AppCompatTextView.
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.item_root_ll, 2);
        sViewsWithIds.put(R.id.rl_license_root, 3);
        sViewsWithIds.put(R.id.tv_license_root, 4);
        sViewsWithIds.put(R.id.tv_license_root_next, 5);
        sViewsWithIds.put(R.id.rl_privacy_root, 6);
        sViewsWithIds.put(R.id.tv_privacy_root, 7);
        sViewsWithIds.put(R.id.tv_privacy_root_next, 8);
        sViewsWithIds.put(R.id.ll_user_experience_plan, 9);
        sViewsWithIds.put(R.id.tv_user_experience_plan_title, 10);
        sViewsWithIds.put(R.id.tv_user_experience_plan_sub_title, 11);
        sViewsWithIds.put(R.id.tb_plan, 12);
        sViewsWithIds.put(R.id.btnRevoke, 13);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityLicenseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 covers slots 0 to 13; only slot 0 lacks an id entry.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * The casts run once, at construction. If the layout holds a different widget type in a slot,
     * this constructor throws ClassCastException.
     */
    private ActivityLicenseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ToggleButton) bindings[12]
            , (android.view.View) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on the one view that was found without an id entry.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must follow the field assignments, because it schedules a rebind on this fully built
        // object.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so executing only clears the flags.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones initial value; any non-zero value keeps hasPendingBindings
                // returning true.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the local field count passed to the parent is 0.
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored for any id, yet true is returned.
        boolean variableSet = true;
            return variableSet;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
