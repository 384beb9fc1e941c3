/*
 * Concrete binding for activity_about that locates the layout's views once and hands them to the
 * abstract parent. A static SparseIntArray assigns fourteen view ids to slots 7 through 20 of a
 * 21-slot array. ViewDataBinding.mapBindings fills that array from the root, and the private
 * constructor casts each slot to the parent's field type. No variables or expressions are bound,
 * so the only state is mDirtyFlags: invalidateAll sets it and requests a rebind, executeBindings
 * clears it, and hasPendingBindings reports whether it is still set.
 */
package com.veldevan.imihome.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.imihome.R;

public class ActivityAboutBindingImpl extends ActivityAboutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are no included layouts, so mapBindings receives null for them.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each entry pairs a view id with its array slot. For example, R.id.tv_score goes to slot
        // 10, and the constructor below passes bindings[10] as the tvScore argument.
        sViewsWithIds.put(R.id.title_bar, 7);
        sViewsWithIds.put(R.id.imi_logo_img, 8);
        sViewsWithIds.put(R.id.about_app_version, 9);
        sViewsWithIds.put(R.id.tv_score, 10);
        sViewsWithIds.put(R.id.tv_score_next, 11);
        sViewsWithIds.put(R.id.tv_license_root, 12);
        sViewsWithIds.put(R.id.tv_license_root_next, 13);
        sViewsWithIds.put(R.id.tv_privacy_root, 14);
        sViewsWithIds.put(R.id.tv_privacy_root_next, 15);
        sViewsWithIds.put(R.id.tv_privacy_item, 16);
        sViewsWithIds.put(R.id.tv_privacy_item_next, 17);
        sViewsWithIds.put(R.id.tv_official_website, 18);
        sViewsWithIds.put(R.id.tv_official_website_next, 19);
        sViewsWithIds.put(R.id.tv_copyright, 20);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the slot count, indices 0 to 20. Slots 0 to 6 have no entry in sViewsWithIds, so
        // mapBindings must locate them by their tags; those seven views are the ones whose tag the
        // private constructor clears.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * Passes 0 as the local field count, matching onFieldChange, which observes nothing. The slot
     * order here differs from the parent's parameter order, so editing either list means
     * re-checking every index and cast.
     */
    private ActivityAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            );
        // Resets the tag to null now that the view has been found and stored in its field.
        this.itemRootLl.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlLicenseRoot.setTag(null);
        this.rlOfficialWebsite.setTag(null);
        this.rlPrivacyItem.setTag(null);
        this.rlPrivacyRoot.setTag(null);
        this.rlScore.setTag(null);
        // Attaches this binding to the root view, so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Runs last, after every field is set. It replaces the all-ones initial flags with 1 and
        // schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There is nothing to evaluate, so running the bindings only marks them done.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from invalidateAll until executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value marks the binding dirty; only bit 0 is ever set here.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so there is never a change to
        // report.
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for any variable id.
        boolean variableSet = true;
            return variableSet;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
