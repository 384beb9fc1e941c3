/*
 * Binds the setting-config screen's layout to typed view references and holds no data variables.
 * The public constructor walks the inflated view tree once through mapBindings, which fills a
 * 19-slot array using the indices in sViewsWithIds. The private constructor then hands those slots
 * to the superclass in its parameter order. Dirty-flag bookkeeping exists only so the binding
 * rebind cycle can finish: invalidateAll sets a single flag, and executeBindings clears it without
 * touching any view.
 */
package com.veldevan.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veldevan.personal.R;

public class ActivitySettingConfigBindingImpl extends ActivitySettingConfigBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is taken by the root, so
        // these ids use slots 1 to 18.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.grid_layout, 1);
        sViewsWithIds.put(R.id.ll_server_gray, 2);
        sViewsWithIds.put(R.id.tv_server_gray, 3);
        sViewsWithIds.put(R.id.ll_server_env, 4);
        sViewsWithIds.put(R.id.tv_server_env, 5);
        sViewsWithIds.put(R.id.ll_custom_server, 6);
        sViewsWithIds.put(R.id.tv_custom_server, 7);
        sViewsWithIds.put(R.id.switch_btn_device_rn, 8);
        sViewsWithIds.put(R.id.switch_btn_rn_setting, 9);
        sViewsWithIds.put(R.id.switch_btn_lock_region_setting, 10);
        sViewsWithIds.put(R.id.switch_btn_proxy, 11);
        sViewsWithIds.put(R.id.ll_test_ping, 12);
        sViewsWithIds.put(R.id.ll_user_playback, 13);
        sViewsWithIds.put(R.id.tv_google_support, 14);
        sViewsWithIds.put(R.id.ll_location_root, 15);
        sViewsWithIds.put(R.id.tv_location, 16);
        sViewsWithIds.put(R.id.tv_sdk_level, 17);
        sViewsWithIds.put(R.id.tv_plmn, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySettingConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 19 must cover every slot index in use, 0 through 18. If a view is added
        // to sViewsWithIds with slot 19, this number has to grow with it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivitySettingConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the superclass parameter order, not slot order. For example, slot 6
        // (ll_custom_server) is the second view argument and slot 15 is the third. The leading 0
        // means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.GridLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (com.xiaomi.smarthome.common.ui.widget.SwitchButton) bindings[8]
            , (com.xiaomi.smarthome.common.ui.widget.SwitchButton) bindings[10]
            , (com.xiaomi.smarthome.common.ui.widget.SwitchButton) bindings[11]
            , (com.xiaomi.smarthome.common.ui.widget.SwitchButton) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's layout tag, then setRootTag attaches this binding to root so that a
        // later bind on the same view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x1 and requests a rebind, so executeBindings runs once after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x1 is the only flag.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
            synchronized(this) {
                // Any nonzero value counts as pending, including the all-ones start value.
                if (mDirtyFlags != 0) {
                    return true;
                }
            }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)
    {
            // Returns true for every id and keeps nothing, because this class has no variable
            // field to store a value in.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed to super is 0, so no field change can ever trigger a rebind
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, since no expression writes to the views;
            // hasPendingBindings reports false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
