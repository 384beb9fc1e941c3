/*
 * Concrete binding for the SMS-code registration layout, with no variables and no observed fields.
 * The constructor collects seven views with mapBindings and passes six of them, by slot, to the
 * base class in field order. It then clears the root's layout tag, records the binding on the root
 * and marks it dirty, so the first executeBindings only resets the flags.
 */
package com.veldevan.iot.login.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.iot.login.R;
import com.fentaria.view.base.SmsCodeWidget;

public class ModuleAccountAcitivityRegisterNewAuthBindingImpl extends ModuleAccountAcitivityRegisterNewAuthBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots 1 to 6 hold the views with ids. Slot 0 is the root and is found without an id.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_page_title, 1);
    sViewsWithIds.put(R.id.sms_code_root3, 2);
    sViewsWithIds.put(R.id.pwd_register_title, 3);
    sViewsWithIds.put(R.id.sms_code_widget, 4);
    sViewsWithIds.put(R.id.next, 5);
    sViewsWithIds.put(R.id.back, 6);
  }
  @NonNull
  private final LinearLayout mboundView0;

  public ModuleAccountAcitivityRegisterNewAuthBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array size of 7 is the root plus the six views with ids listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ModuleAccountAcitivityRegisterNewAuthBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Arguments are reordered from slot order into field order. For example, bindings[6], the view
    // with id back, becomes the first view parameter.
    super(bindingComponent, root, 0
        , (Button) bindings[6]
        , (Button) bindings[5]
        , (TextView) bindings[3]
        , (LinearLayout) bindings[2]
        , (SmsCodeWidget) bindings[4]
        , (TextView) bindings[1]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clearing the layout tag keeps the view from being matched again as an unbound layout root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // One dirty bit covers everything, as nothing is bound.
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
    // Returns true for every id even though no variable is kept.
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
      // Nothing is applied to the views, so resetting the flags completes the pass.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
