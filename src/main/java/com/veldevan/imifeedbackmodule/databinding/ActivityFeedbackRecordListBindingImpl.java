/*
 * Concrete binding for activity_feedback_record_list: it collects the root and the four views with
 * ids in one pass over the tree and passes them to the base class. With nothing to bind, its
 * rebind cycle only tracks whether a rebind is due.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.veldevan.imifeedbackmodule.R;

/**
 * Binding of activity_feedback_record_list with no variables (what the data binding compiler writes): the views are
 * looked up once by id, and a rebind only clears the dirty flag.
 */
public class ActivityFeedbackRecordListBindingImpl extends ActivityFeedbackRecordListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The numbers are slots in the array that mapBindings returns, with slot 0 held by the
        // root; the 5 in the constructor covers slots 0 to 4.
        sViewsWithIds.put(R.id.ll_delete, 1);
        sViewsWithIds.put(R.id.main_refresh_layout, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.rl_delete, 4);
    }
    @NonNull
    private final View mboundView0;

    public ActivityFeedbackRecordListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityFeedbackRecordListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order here must match the ids above, or the casts fail or the fields get the
        // wrong views.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (SwipeRefreshLayout) bindings[2]
            , (RecyclerView) bindings[3]
            , (RelativeLayout) bindings[4]
            );
        this.mboundView0 = (View) bindings[0];
        // Removes the layout tag the mapper read; setRootTag then keeps this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the one pass of executeBindings this binding needs, unless invalidateAll is
        // called again later.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still due; executeBindings is the only place the flag
            // goes back to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist for this layout; the value is dropped, and true is returned for any
        // id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flag under the same lock that invalidateAll uses; there are no
            // expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
