/*
 * Finds the six rows of activity_server_code_choose by id and passes them to the base type. The
 * layout has no variables, so setVariable accepts any id and executeBindings has nothing to write.
 * The dirty flag is set in the constructor, drops to zero after the first executeBindings, and is
 * set again on each invalidateAll.
 */
package com.veldevan.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.veldevan.personal.R;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

/**
 * Binding of activity_server_code_choose with no variables (what the data binding compiler writes): the views are
 * looked up once by id, and a rebind only clears the dirty flag.
 */
public class ActivityServerCodeChooseBindingImpl extends ActivityServerCodeChooseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow this order: R.id.item_domain_cn is slot 1, the first argument below,
        // and R.id.item_domain_us is slot 6, the last.
        sViewsWithIds.put(R.id.item_domain_cn, 1);
        sViewsWithIds.put(R.id.item_domain_de, 2);
        sViewsWithIds.put(R.id.item_domain_in_true, 3);
        sViewsWithIds.put(R.id.item_domain_ru, 4);
        sViewsWithIds.put(R.id.item_domain_sg, 5);
        sViewsWithIds.put(R.id.item_domain_us, 6);
    }
    @NonNull
    private final View mboundView0;

    public ActivityServerCodeChooseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root in slot 0 plus the six views that have ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityServerCodeChooseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (SettingsItemView) bindings[1]
            , (SettingsItemView) bindings[2]
            , (SettingsItemView) bindings[3]
            , (SettingsItemView) bindings[4]
            , (SettingsItemView) bindings[5]
            , (SettingsItemView) bindings[6]
            );
        this.mboundView0 = (View) bindings[0];
        // Clears the root's own tag before setRootTag records this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Written under the binding's lock. requestRebind then schedules executeBindings
                // for later rather than running it now.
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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since 0 is passed to super, so there is never a
        // change to react to.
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
