/*
 * Concrete binding for activity_about. Its public constructor has ViewDataBinding.mapBindings walk
 * the view tree once into a 21-slot array, then passes the slots to the parent constructor in
 * field order. sViewsWithIds fixes where views found by id land (slots 7 to 20); slots 0 to 6 hold
 * the container views located without an id entry. The layout has no variables or observable
 * fields, so the dirty-flag methods only record whether a rebind is pending, and executeBindings
 * writes nothing into views.
 */
package com.veldevan.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldevan.personal.R;

public class ActivityAboutBindingImpl extends ActivityAboutBinding  {

    /**
     * The layout has no included layouts, so mapBindings gets no include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. The numbers start at 7 because
        // slots 0 to 6 are taken by the tagged views, and every number must stay below the 21
        // passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imi_logo_img, 7);
        sViewsWithIds.put(R.id.about_app_version, 8);
        sViewsWithIds.put(R.id.about_icp, 9);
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
    /**
     * Slot 0, the outer RelativeLayout. It has no public field in the base class.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    public ActivityAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 21 is the highest slot used, 20, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's field order, so the indices jump around. For
        // example, aboutAppVersion takes bindings[8] because R.id.about_app_version is mapped to 8
        // above. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (ImageView) bindings[7]
            , (LinearLayout) bindings[1]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[2]
            , (TextView) bindings[20]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            );
        // These seven views (slots 0 to 6) have no sViewsWithIds entry, so mapBindings found them
        // by their tags. Each tag is cleared here so the view carries no leftover value.
        this.itemRootLl.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rlLicenseRoot.setTag(null);
        this.rlOfficialWebsite.setTag(null);
        this.rlPrivacyItem.setTag(null);
        this.rlPrivacyRoot.setTag(null);
        this.rlScore.setTag(null);
        // Stores this binding on the root view so the binding can later be found from that view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass of executeBindings.
        invalidateAll();
    }

    /**
     * Replaces the all-ones start value from the field initializer with a single bit. Any nonzero
     * value counts as pending, and the write happens under the lock that executeBindings also
     * takes.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction, or from any invalidateAll call, until executeBindings clears the
     * flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts every variable id and stores nothing, since the layout declares no variables to
     * receive one.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * No local fields are registered, so no field change can ever ask for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flags under the lock. The layout has no binding expressions, so no view is
     * updated.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
