/*
 * Finds the 27 views of fragment_my that have ids, hands them to FragmentMyBinding in slot order,
 * and accepts one variable, the MineViewModel. setVariable sends BR.viewModel to setViewModel,
 * which writes the base class's viewModel field that getViewModel reads. No view reads the model
 * during a rebind, because executeBindings only clears the dirty flag set by invalidateAll.
 */
package com.veldevan.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.veldevan.personal.BR;
import com.veldevan.personal.R;
import com.veldevan.personal.page.mine.MineViewModel;

/**
 * Binding of fragment_my (what the data binding compiler writes): the views are looked up once
 * by id, the view model is kept for the layout; a rebind only clears the dirty flag.
 */
public class FragmentMyBindingImpl extends FragmentMyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The order of these calls fixes the slot numbers. R.id.icon_about is slot 1 and becomes
        // iconAbout, and R.id.tv_versionCode is slot 27 and becomes tvVersionCode.
        sViewsWithIds.put(R.id.icon_about, 1);
        sViewsWithIds.put(R.id.icon_feedback, 2);
        sViewsWithIds.put(R.id.icon_help, 3);
        sViewsWithIds.put(R.id.icon_setting, 4);
        sViewsWithIds.put(R.id.icon_share, 5);
        sViewsWithIds.put(R.id.icon_update, 6);
        sViewsWithIds.put(R.id.ivMyHeadIcon, 7);
        sViewsWithIds.put(R.id.new_feedback_red, 8);
        sViewsWithIds.put(R.id.new_update_red, 9);
        sViewsWithIds.put(R.id.rlAbout, 10);
        sViewsWithIds.put(R.id.rl_help, 11);
        sViewsWithIds.put(R.id.rl_help_feedback, 12);
        sViewsWithIds.put(R.id.rlSetting, 13);
        sViewsWithIds.put(R.id.rl_share, 14);
        sViewsWithIds.put(R.id.rl_update, 15);
        sViewsWithIds.put(R.id.rl_user_info, 16);
        sViewsWithIds.put(R.id.share_red_tips, 17);
        sViewsWithIds.put(R.id.turn_next, 18);
        sViewsWithIds.put(R.id.tv_about, 19);
        sViewsWithIds.put(R.id.tv_feedback, 20);
        sViewsWithIds.put(R.id.tv_help, 21);
        sViewsWithIds.put(R.id.tvMyID, 22);
        sViewsWithIds.put(R.id.tvMyName, 23);
        sViewsWithIds.put(R.id.tv_setting, 24);
        sViewsWithIds.put(R.id.tv_share, 25);
        sViewsWithIds.put(R.id.tv_update, 26);
        sViewsWithIds.put(R.id.tv_versionCode, 27);
    }
    @NonNull
    private final View mboundView0;

    public FragmentMyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 slots: the root in slot 0 plus 27 ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    private FragmentMyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the class its field expects. If the layout put, for example, a
        // TextView at R.id.rlAbout, construction would throw ClassCastException here.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]
            , (ImageView) bindings[9]
            , (RelativeLayout) bindings[10]
            , (RelativeLayout) bindings[11]
            , (RelativeLayout) bindings[12]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[14]
            , (RelativeLayout) bindings[15]
            , (RelativeLayout) bindings[16]
            , (ImageView) bindings[17]
            , (ImageView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (TextView) bindings[21]
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[25]
            , (TextView) bindings[26]
            , (TextView) bindings[27]
            );
        // Slot 0 is the root of the inflated tree.
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, once every view and the root tag are in place.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flag rather than ORing into it, under the binding's lock, then asks
                // for a deferred rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock, so a write from invalidateAll on another thread is seen
            // whole.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, which tells the caller the variable does not belong to this
        // layout.
        if (BR.viewModel == variableId) {
            // Throws ClassCastException for a non-null value of another type. Null is accepted and
            // clears the model.
            setViewModel((MineViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MineViewModel ViewModel) {
        // Assignment only: nothing marks the binding dirty or notifies listeners of the @Bindable
        // field, so observers of viewModel are not told of the change.
        this.viewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields were registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zero makes hasPendingBindings return false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
