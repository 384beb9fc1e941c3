/*
 * Binds layout activity_new_comm_share_mi. The constructor runs mapBindings once to fill a 7-slot
 * array from the tree, with sViewsWithIds fixing where each id'd view lands. Slots 1 to 6 go to
 * the base class in order, and slot 0 is kept as the root LinearLayout. With no bound variables,
 * mDirtyFlags only records a requested rebind, set by invalidateAll and cleared in
 * executeBindings.
 */
package com.veldevan.independent.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.independent.R;

public class ActivityNewCommShareMiBindingImpl extends ActivityNewCommShareMiBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers are the array index. R.id.ll_code_select_content maps to 4, so bindings[4] is
    // passed as llCodeSelectContent, typed as a plain View.
    sViewsWithIds.put(R.id.close_choose, 1);
    sViewsWithIds.put(R.id.code_choose, 2);
    sViewsWithIds.put(R.id.device_share_icon, 3);
    sViewsWithIds.put(R.id.ll_code_select_content, 4);
    sViewsWithIds.put(R.id.share_ok_btn, 5);
    sViewsWithIds.put(R.id.tv_device_name, 6);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ActivityNewCommShareMiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 is slot 0 for the root plus six id'd views at slots 1 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ActivityNewCommShareMiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.view.View) bindings[1]
      , (android.widget.TextView) bindings[2]
      , (android.widget.ImageView) bindings[3]
      , (android.view.View) bindings[4]
      , (android.widget.Button) bindings[5]
      , (android.widget.TextView) bindings[6]
      );
    // Throws ClassCastException if the layout's root element is not a LinearLayout.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty immediately, so hasPendingBindings is true until the first
    // executeBindings.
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
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Holds no variables; returns true for any id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so this never triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reads and clears the flags in one locked step, the same lock invalidateAll and
      // hasPendingBindings take.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
