/*
 * Implements the system Wi-Fi selection binding, which has no variables. A static table gives the
 * two tracked view ids their slots, and mapBindings fills a three-slot array from the root. The
 * constructor passes slots 1 and 2 to the base class, keeps slot 0 as the root and then marks
 * itself dirty so that a rebind is scheduled. The dirty flag is read and written only under this
 * object's lock.
 */
package com.veldevan.imihome.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.veldevan.imihome.R;

/**
 * Binding of activity_select_system_wifi with no variables (what the data binding compiler writes): the views are
 * looked up once by id, and a rebind only clears the dirty flag.
 */
public class ActivitySelectSystemWifiBindingImpl extends ActivitySelectSystemWifiBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root, so the tracked views take slots 1 and 2. These slots
        // must match the casts in the private constructor.
        sViewsWithIds.put(R.id.tv_imi_ap, 1);
        sViewsWithIds.put(R.id.tv_setting_wifi, 2);
    }
    @NonNull
    private final View mboundView0;

    public ActivitySelectSystemWifiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size of 3 covers the root plus the two ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivitySelectSystemWifiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This runs after all fields are set, so the rebind it requests sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value leaves a rebind pending until executeBindings resets the flag
                // to 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so nothing is stored and every id is reported as accepted.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, clearing the flag under the lock is all a rebind does.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
