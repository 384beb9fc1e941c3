/*
 * Binds the download screen's view model to its title bar icons: the value of the model's msfEdit
 * flow picks which drawables ivLeft and ivRight show. Changes reach executeBindings through a long
 * of dirty bits: 0x1 when msfEdit emits, 0x2 when a new model is set and 0x4 for a full
 * invalidate. Each bit is set under the object's lock and followed by a rebind request.
 * executeBindings takes and clears the bits, re-registers the flow observer and sets both images.
 */
package com.veldevan.event.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.veldevan.event.BR;
import com.veldevan.event.R;
import com.veldevan.event.page.eventdownload.EventDownloadViewModel;

import kotlinx.coroutines.flow.MutableStateFlow;

public class ModuleEventDownloadBindingImpl extends ModuleEventDownloadBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives slots 3 to 5 in the bindings array to the views that have ids but no binding
        // expressions; slots 0 to 2 hold the root and the two image views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.rv_download, 4);
        sViewsWithIds.put(R.id.ll_delete, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ModuleEventDownloadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover the root and the five child views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ModuleEventDownloadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is tracked: the msfEdit flow, under local id 0.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.ivLeft.setTag(null);
        this.ivRight.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with every input marked dirty so the first pass sets both icons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any bits with 0x4, which falls inside the 0x7 mask that executeBindings
                // checks.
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
        // Only the viewModel variable is known; any other id leaves the binding unchanged and
        // returns false.
        if (BR.viewModel == variableId) {
            setViewModel((com.veldevan.event.page.eventdownload.EventDownloadViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.veldevan.event.page.eventdownload.EventDownloadViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Marks the model as changed so the next pass reads the new model's msfEdit.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local id 0 is the msfEdit flow; any other id reports no change.
            case 0 :
                return onChangeViewModelMsfEdit((kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMsfEdit(kotlinx.coroutines.flow.MutableStateFlow<java.lang.Boolean> ViewModelMsfEdit, int fieldId) {
        // Only a whole-object change marks the binding dirty; other field ids return false.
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
            // Bits are read and cleared together under the lock, so changes that arrive during
            // binding are kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelMsfEditGetValue = false;
        MutableStateFlow<Boolean> viewModelMsfEdit = null;
        Drawable ivLeftDrawable = null;
        Drawable ivRightDrawable = null;
        EventDownloadViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.msfEdit
                    viewModelMsfEdit = viewModel.getMsfEdit();
                }
                // Moves the observer to the current model's flow at local id 0, or drops it when
                // the model or flow is null.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelMsfEdit);

                // read viewModel.msfEdit.getValue()
                viewModelMsfEditGetValue = safeUnbox(viewModelMsfEdit != null ? viewModelMsfEdit.getValue() : null);
            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelMsfEditGetValue) {
                        dirtyFlags |= 0x10L | 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L | 0x20L;
                }
            }

                // Editing shows close and select-all; otherwise the icons are edit and back.
                ivRightDrawable = AppCompatResources.getDrawable(ivRight.getContext(), viewModelMsfEditGetValue ? R.drawable.imi_common_close : R.drawable.imi_common_edit);
                ivLeftDrawable = AppCompatResources.getDrawable(ivLeft.getContext(), viewModelMsfEditGetValue ? R.drawable.imi_common_select_all : R.drawable.std_tittlebar_main_device_back);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivLeft, ivLeftDrawable);
            ImageViewBindingAdapter.setImageDrawable(this.ivRight, ivRightDrawable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
