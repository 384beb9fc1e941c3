/*
 * Concrete binding for activity_license. Its public constructor asks ViewDataBinding.mapBindings
 * to collect the views into a 13-slot array: slot 0 is the outer LinearLayout, and slots 1 to 12
 * are filled from the id table in sViewsWithIds. The slots are then handed to the parent
 * constructor in field order. Because the layout has no variables or observable fields, the
 * remaining methods only track a pending-rebind flag, and executeBindings writes nothing into
 * views.
 */
package com.veldevan.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.personal.R;

public class ActivityLicenseBindingImpl extends ActivityLicenseBinding  {

    /**
     * No included layouts, so no include table is given to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Id-to-slot table for mapBindings. Numbering starts at 1 because slot 0 is the root, and
        // the highest entry, 12, fixes the array size at 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_root_ll, 1);
        sViewsWithIds.put(R.id.rl_license_root, 2);
        sViewsWithIds.put(R.id.tv_license_root, 3);
        sViewsWithIds.put(R.id.tv_license_root_next, 4);
        sViewsWithIds.put(R.id.rl_privacy_root, 5);
        sViewsWithIds.put(R.id.tv_privacy_root, 6);
        sViewsWithIds.put(R.id.tv_privacy_root_next, 7);
        sViewsWithIds.put(R.id.ll_user_experience_plan, 8);
        sViewsWithIds.put(R.id.tv_user_experience_plan_title, 9);
        sViewsWithIds.put(R.id.tv_user_experience_plan_sub_title, 10);
        sViewsWithIds.put(R.id.tb_plan, 11);
        sViewsWithIds.put(R.id.btnRevoke, 12);
    }
    /**
     * Slot 0, the outer LinearLayout, which gets no public field in the base class.
     */
    @NonNull
    private final LinearLayout rootLayout;

    public ActivityLicenseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityLicenseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices follow the base constructor's alphabetical order, not slot order. For example,
        // btnRevoke comes first and takes bindings[12], matching R.id.btnRevoke → 12 above. The 0
        // means no observable fields.
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[12]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[8]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[5]
            , (ToggleButton) bindings[11]
            , (AppCompatTextView) bindings[3]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[6]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[10]
            , (AppCompatTextView) bindings[9]
            );
        // Only slot 0 lacks an id entry, so it is the single view mapBindings found by its tag.
        // That tag is cleared here.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Records this binding on the root view so the binding can be looked up from it later.
        setRootTag(root);
        // Sets the pending flag and schedules the first executeBindings pass.
        invalidateAll();
    }

    /**
     * Overwrites the field's all-ones start value with 1 under the same lock executeBindings uses.
     * Any nonzero value means a rebind is pending.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports pending work until executeBindings has reset the flags to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id and keeps nothing, since no variables are declared.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * With no registered fields, a change notification never leads to a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the flags under the lock. There are no expressions, so no view changes.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
