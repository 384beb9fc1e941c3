/*
 * Connects the settings screen's layout to its binding fields. At construction it walks the view
 * tree once, collects the root and twenty views by id into an array, and passes them to the parent
 * in a fixed order. The layout binds no variables or observables, so the dirty-flag cycle only
 * marks and clears. invalidateAll sets a flag and schedules a rebind, and executeBindings clears
 * it.
 */
package com.veldevan.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.veldevan.personal.R;

/**
 * Binding of activity_my_setting (what the data binding compiler writes): the views are looked up once
 * by id; a rebind only clears the dirty flag.
 */
public class ActivityMySettingBindingImpl extends ActivityMySettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to its slot in the bindings array; slot 0 is kept for the root, which has
        // no entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_logout, 1);
        sViewsWithIds.put(R.id.setting_app_setting, 2);
        sViewsWithIds.put(R.id.setting_clear_cache, 3);
        sViewsWithIds.put(R.id.setting_create_gesture, 4);
        sViewsWithIds.put(R.id.setting_language, 5);
        sViewsWithIds.put(R.id.setting_service_code_choose, 6);
        sViewsWithIds.put(R.id.setting_upload_log, 7);
        sViewsWithIds.put(R.id.tv_app_setting, 8);
        sViewsWithIds.put(R.id.tv_clear_cache, 9);
        sViewsWithIds.put(R.id.tv_comm_setting_tab, 10);
        sViewsWithIds.put(R.id.tv_create_gesture, 11);
        sViewsWithIds.put(R.id.tv_create_gesture_next, 12);
        sViewsWithIds.put(R.id.tv_language, 13);
        sViewsWithIds.put(R.id.tv_language_next, 14);
        sViewsWithIds.put(R.id.tv_message_notify_tab, 15);
        sViewsWithIds.put(R.id.tv_service_code_choose, 16);
        sViewsWithIds.put(R.id.tv_service_code_choose_next, 17);
        sViewsWithIds.put(R.id.tv_uclear_cache_next, 18);
        sViewsWithIds.put(R.id.tv_upload_log, 19);
        sViewsWithIds.put(R.id.tv_upload_log_next, 20);
    }
    @NonNull
    private final View mboundView0;

    public ActivityMySettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the array size: the root plus the twenty ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private ActivityMySettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of local observable fields, of which there are none. Each cast must
        // match the view's real type in the layout, or construction fails with a
        // ClassCastException.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            );
        this.mboundView0 = (View) bindings[0];
        // Clears the root's tag, then tags the root with this binding so the binding can be found
        // from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the layout dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag and stands for the whole layout.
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
        // No variables are declared, so every id is reported as set and the value is dropped.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change can make the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind; clearing the flags makes hasPendingBindings false until
            // the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
