/*
 * Finds the 41 views of activity_userinfo_manager that have ids, passes them to the base type in
 * slot order, and keeps one variable, a UserInfoViewModel. Variables arrive through setVariable,
 * which routes BR.viewModel to setViewModel. No view reads the model here, since executeBindings
 * only clears the dirty flag. The flag starts as all ones from its field initializer, becomes 0x2
 * after the constructor's invalidateAll, and drops to zero after each rebind.
 */
package com.veldevan.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.veldevan.personal.BR;
import com.veldevan.personal.R;
import com.veldevan.personal.page.userinfo.UserInfoViewModel;

/**
 * Binding of activity_userinfo_manager (what the data binding compiler writes): the views are looked up once
 * by id, the view model is kept for the layout; a rebind only clears the dirty flag.
 */
public class ActivityUserinfoManagerBindingImpl extends ActivityUserinfoManagerBinding {

    /**
     * Null, because no included layouts need bindings of their own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The order of these calls fixes the slot numbers. R.id.ali_living_authorization_status is
        // slot 1, the first view argument below, cast to AppCompatTextView.
        // R.id.wx_user_info_name_root is slot 41, the last, cast to RelativeLayout.
        sViewsWithIds.put(R.id.ali_living_authorization_status, 1);
        sViewsWithIds.put(R.id.ali_living_mj_root, 2);
        sViewsWithIds.put(R.id.cl_second_login, 3);
        sViewsWithIds.put(R.id.google_bind_state_name, 4);
        sViewsWithIds.put(R.id.google_user_info_name_root, 5);
        sViewsWithIds.put(R.id.imi_app_ali_living_authorization, 6);
        sViewsWithIds.put(R.id.info_region_name, 7);
        sViewsWithIds.put(R.id.info_server_name, 8);
        sViewsWithIds.put(R.id.mi_bind_state_name, 9);
        sViewsWithIds.put(R.id.mi_user_info_name_root, 10);
        sViewsWithIds.put(R.id.nick_name_tab, 11);
        sViewsWithIds.put(R.id.reset_user_pwd, 12);
        sViewsWithIds.put(R.id.rl_root_country_region, 13);
        sViewsWithIds.put(R.id.rl_root_server, 14);
        sViewsWithIds.put(R.id.root_ll3rd, 15);
        sViewsWithIds.put(R.id.root_ll_partner_authorization, 16);
        sViewsWithIds.put(R.id.tv_base_info, 17);
        sViewsWithIds.put(R.id.tv_google_acount_tab, 18);
        sViewsWithIds.put(R.id.tv_head_tab, 19);
        sViewsWithIds.put(R.id.tv_imi_id_tab, 20);
        sViewsWithIds.put(R.id.tv_mi_acount_tab, 21);
        sViewsWithIds.put(R.id.tv_reset_user_pwd_next, 22);
        sViewsWithIds.put(R.id.tv_second_login_verify, 23);
        sViewsWithIds.put(R.id.tv_triple_bind, 24);
        sViewsWithIds.put(R.id.tv_user_email_tab, 25);
        sViewsWithIds.put(R.id.tv_user_phone_tab, 26);
        sViewsWithIds.put(R.id.tv_wx_account_tab, 27);
        sViewsWithIds.put(R.id.user_info_email, 28);
        sViewsWithIds.put(R.id.user_info_email_value, 29);
        sViewsWithIds.put(R.id.user_info_icon, 30);
        sViewsWithIds.put(R.id.user_info_icon_value, 31);
        sViewsWithIds.put(R.id.user_info_imi_id, 32);
        sViewsWithIds.put(R.id.user_info_imi_id_value, 33);
        sViewsWithIds.put(R.id.user_info_name, 34);
        sViewsWithIds.put(R.id.user_info_name_value, 35);
        sViewsWithIds.put(R.id.user_info_next_icon, 36);
        sViewsWithIds.put(R.id.user_info_phone, 37);
        sViewsWithIds.put(R.id.user_info_phone_value, 38);
        sViewsWithIds.put(R.id.user_info_set_password_root, 39);
        sViewsWithIds.put(R.id.wx_bind_state_name, 40);
        sViewsWithIds.put(R.id.wx_user_info_name_root, 41);
    }
    @NonNull
    private final View mboundView0;

    public ActivityUserinfoManagerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 slots: 41 ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }

    private ActivityUserinfoManagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local observable fields, which matches onFieldChange handling none. Each cast
        // throws ClassCastException during construction if the layout puts a different class at an
        // id, for example a TextView where RelativeLayout is cast.
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[1]
            , (RelativeLayout) bindings[2]
            , (ConstraintLayout) bindings[3]
            , (AppCompatTextView) bindings[4]
            , (RelativeLayout) bindings[5]
            , (AppCompatTextView) bindings[6]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[8]
            , (AppCompatTextView) bindings[9]
            , (RelativeLayout) bindings[10]
            , (AppCompatTextView) bindings[11]
            , (AppCompatTextView) bindings[12]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[14]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[16]
            , (AppCompatTextView) bindings[17]
            , (AppCompatTextView) bindings[18]
            , (AppCompatTextView) bindings[19]
            , (AppCompatTextView) bindings[20]
            , (AppCompatTextView) bindings[21]
            , (AppCompatTextView) bindings[22]
            , (AppCompatTextView) bindings[23]
            , (AppCompatTextView) bindings[24]
            , (AppCompatTextView) bindings[25]
            , (AppCompatTextView) bindings[26]
            , (AppCompatTextView) bindings[27]
            , (ConstraintLayout) bindings[28]
            , (AppCompatTextView) bindings[29]
            , (RelativeLayout) bindings[30]
            , (AppCompatImageView) bindings[31]
            , (RelativeLayout) bindings[32]
            , (AppCompatTextView) bindings[33]
            , (RelativeLayout) bindings[34]
            , (AppCompatTextView) bindings[35]
            , (AppCompatTextView) bindings[36]
            , (ConstraintLayout) bindings[37]
            , (AppCompatTextView) bindings[38]
            , (RelativeLayout) bindings[39]
            , (AppCompatTextView) bindings[40]
            , (RelativeLayout) bindings[41]
            );
        this.mboundView0 = (View) bindings[0];
        // Clears whatever tag the root view carried from the layout.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so a later bind of the same root finds it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flag rather than ORing into it, so any bits set earlier are
                // replaced by this one.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings to run later instead of calling it now, so several
        // invalidations can share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after every
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted. Any other id returns false and stores nothing.
        if (BR.viewModel == variableId) {
            // The cast throws ClassCastException if the object given for BR.viewModel is not a
            // UserInfoViewModel. Null passes and clears the model.
            setViewModel((UserInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            // True means the id belonged to this layout, even when the value given was null.
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable UserInfoViewModel ViewModel) {
        // Stores the reference only. No dirty bit is set and no rebind or change notification is
        // requested, so this call does not refresh any view.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since there are no observable fields to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the same lock as invalidateAll keeps the 64-bit flag from being read
            // or written half at a time across threads.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
