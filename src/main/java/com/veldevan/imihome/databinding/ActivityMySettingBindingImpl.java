/*
 * Binds the settings screen layout to typed view fields. A static table maps view ids to array
 * slots, mapBindings walks the inflated tree into a 22-slot array, and the constructor hands those
 * slots to the parent as typed views. One dirty-flag word records a pending rebind: invalidateAll
 * sets it and executeBindings clears it. The layout has no variables or observed fields, so a
 * rebind only clears the flag.
 */
package com.veldevan.imihome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.imihome.R;

public class ActivityMySettingBindingImpl extends ActivityMySettingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot; R.id.btn_logout takes slot 21, the first view passed to
        // the parent. Slots 0 to 6 are not listed, so mapBindings finds those views by their
        // binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 7);
        sViewsWithIds.put(R.id.tv_message_notify_tab, 8);
        sViewsWithIds.put(R.id.tv_create_gesture, 9);
        sViewsWithIds.put(R.id.tv_create_gesture_next, 10);
        sViewsWithIds.put(R.id.tv_comm_setting_tab, 11);
        sViewsWithIds.put(R.id.tv_clear_cache, 12);
        sViewsWithIds.put(R.id.tv_uclear_cache_next, 13);
        sViewsWithIds.put(R.id.tv_service_code_choose, 14);
        sViewsWithIds.put(R.id.tv_service_code_choose_next, 15);
        sViewsWithIds.put(R.id.tv_upload_log, 16);
        sViewsWithIds.put(R.id.tv_upload_log_next, 17);
        sViewsWithIds.put(R.id.tv_language, 18);
        sViewsWithIds.put(R.id.tv_language_next, 19);
        sViewsWithIds.put(R.id.tv_app_setting, 20);
        sViewsWithIds.put(R.id.btn_logout, 21);
    }
    /**
     * All bits are set, so the binding counts as pending until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityMySettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is one more than the highest slot, 21, so every mapped view fits in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityMySettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 is the number of observed local fields, consistent with onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag mapBindings read to place this view, here and in the six calls below.
        this.mboundView0.setTag(null);
        this.settingAppSetting.setTag(null);
        this.settingClearCache.setTag(null);
        this.settingCreateGesture.setTag(null);
        this.settingLanguage.setTag(null);
        this.settingServiceCodeChoose.setTag(null);
        this.settingUploadLog.setTag(null);
        // Stores this binding on the root so a later lookup from that view finds this instance.
        setRootTag(root);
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
            // Any nonzero value, including the initial -1L, means a binding pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Nothing is stored; every id is answered with true.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the same lock invalidateAll uses makes hasPendingBindings report
            // false afterwards.
            mDirtyFlags = 0;
        }
    }
}
