/*
 * Concrete binding for the fragment_my layout. A static id-to-slot table tells mapBindings where
 * to put each of 27 id-bearing views in a 28-slot array, with slot 0 holding the root
 * RelativeLayout. The constructor casts the slots into the parent's field order, clears the root
 * tag and marks the binding dirty. mDirtyFlags, locked on this object, is set by invalidateAll,
 * read by hasPendingBindings and zeroed by executeBindings, which writes no view values.
 */
package com.veldevan.imihome.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.imihome.R;

public class FragmentMyBindingImpl extends FragmentMyBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots run from 1 to 27 with no gaps; slot 0, the root, has no entry here. For example,
        // R.id.icon_about goes to slot 25 and is passed first, as iconAbout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_user_info, 1);
        sViewsWithIds.put(R.id.ivMyHeadIcon, 2);
        sViewsWithIds.put(R.id.tvMyName, 3);
        sViewsWithIds.put(R.id.tvMyID, 4);
        sViewsWithIds.put(R.id.turn_next, 5);
        sViewsWithIds.put(R.id.rl_share, 6);
        sViewsWithIds.put(R.id.icon_share, 7);
        sViewsWithIds.put(R.id.tv_share, 8);
        sViewsWithIds.put(R.id.share_red_tips, 9);
        sViewsWithIds.put(R.id.rl_update, 10);
        sViewsWithIds.put(R.id.icon_update, 11);
        sViewsWithIds.put(R.id.new_update_red, 12);
        sViewsWithIds.put(R.id.tv_update, 13);
        sViewsWithIds.put(R.id.rl_help, 14);
        sViewsWithIds.put(R.id.icon_help, 15);
        sViewsWithIds.put(R.id.tv_help, 16);
        sViewsWithIds.put(R.id.new_feedback_red, 17);
        sViewsWithIds.put(R.id.rl_help_feedback, 18);
        sViewsWithIds.put(R.id.icon_feedback, 19);
        sViewsWithIds.put(R.id.tv_feedback, 20);
        sViewsWithIds.put(R.id.rlSetting, 21);
        sViewsWithIds.put(R.id.icon_setting, 22);
        sViewsWithIds.put(R.id.tv_setting, 23);
        sViewsWithIds.put(R.id.rlAbout, 24);
        sViewsWithIds.put(R.id.icon_about, 25);
        sViewsWithIds.put(R.id.tv_about, 26);
        sViewsWithIds.put(R.id.tv_versionCode, 27);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentMyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // 28 is one more than the highest slot, 27 for tv_versionCode, so every index used below
        // is in range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private FragmentMyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Arguments follow the parent constructor's alphabetical parameter list, not slot order:
        // bindings[25] becomes iconAbout and bindings[19] becomes iconFeedback. A layout view of
        // another class at any slot makes its cast throw ClassCastException. The 0 means no
        // observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[27]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Only the root view's tag is cleared here; the id-mapped views are not touched.
        this.mboundView0.setTag(null);
        // Ties this binding to root so it can be retrieved from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the word to 0x2 under the lock makes hasPendingBindings return true
                // until executeBindings runs; requestRebind then schedules that run.
                mDirtyFlags = 0x2L;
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
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // With zero observable fields registered, no change can arrive, so this always reports
        // false.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 1 is accepted and cast to MineViewModel. Other ids return false, and a value of
        // another class throws ClassCastException.
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((com.veldevan.imihome.fragment.mine.MineViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.veldevan.imihome.fragment.mine.MineViewModel ViewModel) {
        // Stores the model without touching mDirtyFlags or requesting a rebind, so this call does
        // not refresh the views.
        this.viewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        // Zeroes the dirty word and updates no view, which ends any pending state.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll overwrites it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
