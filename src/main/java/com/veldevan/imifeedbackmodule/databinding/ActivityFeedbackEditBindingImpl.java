/*
 * Builds the typed view holder for activity_feedback_edit from a root view. One walk of the view
 * tree fills an array of views, and the private constructor hands those to the base class in a
 * fixed order. The layout has no variables or observed fields, so the dirty-flag methods only set
 * and clear one bit, and executeBindings sets nothing on the views.
 */
package com.veldevan.imifeedbackmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.veldevan.imifeedbackmodule.R;

/**
 * Binding of activity_feedback_edit with no variables (what the data binding compiler writes): the views are
 * looked up once by id, and a rebind only clears the dirty flag.
 */
public class ActivityFeedbackEditBindingImpl extends ActivityFeedbackEditBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // sViewsWithIds maps each view id to its slot in the array that mapBindings fills; slot 0
        // is the root, so the ids start at 1.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.audio_list, 1);
        sViewsWithIds.put(R.id.ed_feedback_email, 2);
        sViewsWithIds.put(R.id.ed_feedback_issue, 3);
        sViewsWithIds.put(R.id.iv_agree, 4);
        sViewsWithIds.put(R.id.iv_feedback_log_issue, 5);
        sViewsWithIds.put(R.id.ll_feedback_device_name, 6);
        sViewsWithIds.put(R.id.ll_feedback_email, 7);
        sViewsWithIds.put(R.id.ll_feedback_issue, 8);
        sViewsWithIds.put(R.id.ll_feedback_location, 9);
        sViewsWithIds.put(R.id.ll_feedback_type, 10);
        sViewsWithIds.put(R.id.login_tips, 11);
        sViewsWithIds.put(R.id.next_step, 12);
        sViewsWithIds.put(R.id.tv_feedback_device_name, 13);
        sViewsWithIds.put(R.id.tv_feedback_location, 14);
        sViewsWithIds.put(R.id.tv_feedback_type, 15);
        sViewsWithIds.put(R.id.tv_issue_length, 16);
        sViewsWithIds.put(R.id.tv_screenshot_count, 17);
        sViewsWithIds.put(R.id.tv_video_count, 18);
        sViewsWithIds.put(R.id.video_list, 19);
    }
    @NonNull
    private final View mboundView0;

    public ActivityFeedbackEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the array size: the root plus the 19 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityFeedbackEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed fields. The casts must follow the slot numbers above, so
        // a change to one list needs the same change in the other.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            , (EditText) bindings[2]
            , (EditText) bindings[3]
            , (CheckBox) bindings[4]
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[10]
            , (TextView) bindings[11]
            , (Button) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (RecyclerView) bindings[19]
            );
        this.mboundView0 = (View) bindings[0];
        // Clearing the plain tag removes the layout string the mapper matched on; setRootTag then
        // stores this binding on the root so it can be found from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that executeBindings runs once on the next rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Guarded by this object's lock, the same lock executeBindings uses to clear the flag.
        synchronized(this) {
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
