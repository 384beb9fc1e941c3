/*
 * Concrete fragment_mode binding that finds every view in one pass and keeps a dirty flag for
 * pending work. The public constructor calls mapBindings with 11 slots: the root goes to index 0
 * and each id in sViewsWithIds goes to its number. The private constructor then casts those slots
 * into the parent's fields. The layout has no variables or observed fields, so executeBindings
 * only clears the dirty flag.
 */
package com.veldevan.mode.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldevan.mode.R;

public class FragmentModeBindingImpl extends FragmentModeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Numbers are slots in the bindings array, 1 through 10, with 0 kept for the root; they
        // must match the casts in the private constructor, e.g. slot 5 becomes btnMode.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.head, 1);
        sViewsWithIds.put(R.id.refresh_layout, 2);
        sViewsWithIds.put(R.id.header, 3);
        sViewsWithIds.put(R.id.tv_mode_explain, 4);
        sViewsWithIds.put(R.id.btn_mode, 5);
        sViewsWithIds.put(R.id.iv_mode_off, 6);
        sViewsWithIds.put(R.id.iv_mode_on, 7);
        sViewsWithIds.put(R.id.iv_mode_explain, 8);
        sViewsWithIds.put(R.id.mode_empty, 9);
        sViewsWithIds.put(R.id.rv_dev_list, 10);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentModeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count: the root plus the ten ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentModeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[5]
            , (android.view.View) bindings[1]
            , (com.scwang.smart.refresh.header.MaterialHeader) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The root's layout tag is cleared once the views are mapped, and setRootTag stores this
        // binding on root so it can be found from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 marks that a rebind is needed; requestRebind schedules executeBindings,
                // which resets the flag to 0.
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
        // There are no variables to store, so every id is reported as accepted without effect.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
