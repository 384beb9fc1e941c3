/*
 * Concrete binding that sets the background of tbVerify from the view model's msfSwitch state
 * flow. Dirty bits: 0x1 means the flow changed, 0x2 means the view model was replaced and 0x4
 * means a full invalidate. Any of these three, mask 0x7, causes a full re-evaluation. setViewModel
 * and the flow's change callback through onFieldChange set bits and request a rebind.
 * executeBindings takes and clears the flags under the lock, re-registers the flow as local field
 * 0, unboxes its value and picks the on or off drawable for the toggle.
 */
package com.veldevan.iot.login.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.veldevan.iot.aep.oa.page.secondverify.SecondVerifyViewModel;
import com.veldevan.iot.login.BR;
import com.veldevan.iot.login.R;

import kotlinx.coroutines.flow.MutableStateFlow;

public class ModuleAccountAcitivitySecondVerifyBindingImpl extends ModuleAccountAcitivitySecondVerifyBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1 is not listed here. tbVerify reaches bindings[1] through its own tag, which the
    // constructor clears below.
    sViewsWithIds.put(R.id.tv_second_login_tip, 2);
    sViewsWithIds.put(R.id.tv_second_login, 3);
  }
  @NonNull
  private final ConstraintLayout mboundView0;

  public ModuleAccountAcitivitySecondVerifyBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ModuleAccountAcitivitySecondVerifyBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // A local field count of 1 reserves one observed slot, index 0, which executeBindings fills
    // with the msfSwitch flow.
    super(bindingComponent, root, 1
        , (ToggleButton) bindings[1]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[2]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Once tbVerify is in the bindings array, its lookup tag is no longer needed.
    this.tbVerify.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x4 is the invalidate bit. It falls inside mask 0x7, so the next executeBindings
        // re-reads the flow even if the model is unchanged.
        mDirtyFlags = 0x4L;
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
    // Only BR.viewModel, id 1, is accepted. Any other id returns false and stores nothing.
    if (BR.viewModel == variableId) {
      setViewModel((SecondVerifyViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable SecondVerifyViewModel ViewModel) {
    // The field is written before the bit is set. A rebind that runs afterwards always sees the
    // new model.
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // This notifies property listeners of this binding, separately from redrawing its own views.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        // Local field 0 is the msfSwitch flow that executeBindings registered. Other ids are
        // ignored.
        case 0 :
            return onChangeViewModelMsfSwitch((MutableStateFlow<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelMsfSwitch(
      MutableStateFlow<Boolean> ViewModelMsfSwitch, int fieldId) {
    // The value of BR._all is 0, so a new flow value marks bit 0x1 and returns true. The caller
    // then schedules a rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock. A change that arrives during the pass
      // then sets a fresh bit and triggers another pass instead of being wiped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SecondVerifyViewModel viewModel = mViewModel;
    // The mask 0x7 covers all three input bits. For example, setViewModel alone gives 0x2, which
    // passes.
    if ((dirtyFlags & 0x7L) != 0) {
        // read viewModel.msfSwitch
        MutableStateFlow<Boolean> viewModelMsfSwitch = null;
        // read viewModel.msfSwitch.getValue()
        Boolean viewModelMsfSwitchGetValue = null;
        // read ViewDataBinding.safeUnbox(viewModel.msfSwitch.getValue())
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValue = false;
        // drawable resource chosen by the switch state
        int androidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValueTbVerifyAndroidDrawableSwitchButtonOnTbVerifyAndroidDrawableSwitchButtonOff = 0;
        // background drawable for tbVerify
        Drawable androidxAppcompatContentResResourcesGetDrawableTbVerifyContextAndroidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValueRDrawableSwitchButtonOnRDrawableSwitchButtonOff = null;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    viewModelMsfSwitch = viewModel.getMsfSwitch();
                }
                // This always runs, even when the flow is null. With no model it drops the
                // previous flow registration, so an old flow no longer triggers rebinds.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelMsfSwitch);

                if (viewModelMsfSwitch != null) {
                    viewModelMsfSwitchGetValue = viewModelMsfSwitch.getValue();
                }
                // safeUnbox turns null into false. A missing model, a missing flow or a null value
                // therefore all show the off state.
                androidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValue = ViewDataBinding.safeUnbox(viewModelMsfSwitchGetValue);
                if((dirtyFlags & 0x7L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValue) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // For example, true gives switch_button_on, while false or null gives
                // switch_button_off.
                androidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValueTbVerifyAndroidDrawableSwitchButtonOnTbVerifyAndroidDrawableSwitchButtonOff = ((androidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValue) ? (R.drawable.switch_button_on) : (R.drawable.switch_button_off));

                // The drawable is resolved against the toggle's own context, so its theme applies.
                androidxAppcompatContentResResourcesGetDrawableTbVerifyContextAndroidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValueRDrawableSwitchButtonOnRDrawableSwitchButtonOff = AppCompatResources.getDrawable(this.tbVerify.getContext(), androidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValueTbVerifyAndroidDrawableSwitchButtonOnTbVerifyAndroidDrawableSwitchButtonOff);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // This runs on every pass that passes the mask, so the background always follows the
            // latest switch value.
            ViewBindingAdapter.setBackground(this.tbVerify, androidxAppcompatContentResResourcesGetDrawableTbVerifyContextAndroidxDatabindingViewDataBindingSafeUnboxViewModelMsfSwitchGetValueRDrawableSwitchButtonOnRDrawableSwitchButtonOff);
        }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
