/*
 * Connects an inflated user-info screen layout to its binding object. A static id-to-slot table
 * drives mapBindings, which gathers 39 views into an array; the constructor casts that array and
 * hands it to the parent binding class. One dirty-flag word, locked on this object, records
 * whether a rebind is pending: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it. The view model can be stored through setViewModel or setVariable,
 * but executeBindings writes nothing to any view.
 */
package com.veldevan.imihome.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.imihome.R;

public class ActivityUserinfoManagerBindingImpl extends ActivityUserinfoManagerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Gives each layout id a fixed slot in the bindings array, so R.id.title_bar lands at
        // index 12. Slots 0 to 11 have no entry in this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 12);
        sViewsWithIds.put(R.id.tv_base_info, 13);
        sViewsWithIds.put(R.id.user_info_icon, 14);
        sViewsWithIds.put(R.id.tv_head_tab, 15);
        sViewsWithIds.put(R.id.user_info_icon_value, 16);
        sViewsWithIds.put(R.id.user_info_next_icon, 17);
        sViewsWithIds.put(R.id.nick_name_tab, 18);
        sViewsWithIds.put(R.id.user_info_name_value, 19);
        sViewsWithIds.put(R.id.tv_imi_id_tab, 20);
        sViewsWithIds.put(R.id.user_info_imi_id_value, 21);
        sViewsWithIds.put(R.id.info_region_name, 22);
        sViewsWithIds.put(R.id.info_server_name, 23);
        sViewsWithIds.put(R.id.reset_user_pwd, 24);
        sViewsWithIds.put(R.id.tv_reset_user_pwd_next, 25);
        sViewsWithIds.put(R.id.tv_user_phone_tab, 26);
        sViewsWithIds.put(R.id.user_info_phone_value, 27);
        sViewsWithIds.put(R.id.tv_user_email_tab, 28);
        sViewsWithIds.put(R.id.user_info_email_value, 29);
        sViewsWithIds.put(R.id.root_ll_partner_authorization, 30);
        sViewsWithIds.put(R.id.ali_living_mj_root, 31);
        sViewsWithIds.put(R.id.imi_app_ali_living_authorization, 32);
        sViewsWithIds.put(R.id.ali_living_authorization_status, 33);
        sViewsWithIds.put(R.id.tv_triple_bind, 34);
        sViewsWithIds.put(R.id.tv_wx_account_tab, 35);
        sViewsWithIds.put(R.id.wx_bind_state_name, 36);
        sViewsWithIds.put(R.id.tv_mi_acount_tab, 37);
        sViewsWithIds.put(R.id.mi_bind_state_name, 38);
    }
    /**
     * Slots 0 and 1 are not passed to the parent constructor, so this class keeps those two
     * layouts itself.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ActivityUserinfoManagerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // 39 is one more than the highest slot used, 38 for mi_bind_state_name. A smaller count
        // would make the bindings[38] lookup below fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private ActivityUserinfoManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding tracks. The view arguments follow
        // the parent constructor's parameter order, not slot order: the first is slot 33, the view
        // with id ali_living_authorization_status. A layout view of a different class at any slot
        // makes its cast throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[33]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[38]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[30]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[29]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.TextView) bindings[27]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[36]
            , (android.widget.RelativeLayout) bindings[10]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tag on each captured view is set back to null, here and for each named field below.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.miUserInfoNameRoot.setTag(null);
        this.rlRootCountryRegion.setTag(null);
        this.rlRootServer.setTag(null);
        this.rootLl3rd.setTag(null);
        this.userInfoEmail.setTag(null);
        this.userInfoImiId.setTag(null);
        this.userInfoName.setTag(null);
        this.userInfoPhone.setTag(null);
        this.userInfoSetPasswordRoot.setTag(null);
        this.wxUserInfoNameRoot.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x2 and schedules the first
        // executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the word to 0x2 makes hasPendingBindings return true until
                // executeBindings resets it to 0. The lock keeps readers on other threads
                // consistent.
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

    /**
     * No observable fields are registered (count 0 in the constructor), so nothing can arrive here
     * and no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    /**
     * Accepts only variable id 1, cast to UserInfoViewModel. Any other id returns false so the
     * caller can tell the variable was not taken. A value of the wrong class throws
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((com.veldevan.imihome.activity.userinfo.UserInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference; mDirtyFlags is left as is and no rebind is requested.
     */
    @Override
    public void setViewModel(@Nullable com.veldevan.imihome.activity.userinfo.UserInfoViewModel ViewModel) {
        this.viewModel = ViewModel;
    }

    /**
     * Clears the dirty word and sets no view property, so a finished pass only stops
     * hasPendingBindings from reporting work.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll overwrites it with 0x2 right
     * away.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
