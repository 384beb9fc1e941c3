/*
 * Shows the legal-information settings page: links to the privacy policy, the license agreement
 * and the user experience plan, a toggle for joining that plan, and a revoke button. initData
 * reads the plan flag for the logged-in user's ID from EventLogHelper, and setListener writes it
 * back whenever the toggle changes. Revoking branches on ImiSDKManager.isAllRegion. One branch
 * shows a timed confirmation dialog that leads to SecurityValidationActivity; the other opens
 * RecallAgreeActivityBackup.
 */
package com.veldevan.imihome.activity.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.iot.aep.oa.page.SecurityValidationActivity;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.fentaria.view.ImiDialog;
import com.telvelia.statistics.main.statistics.EventLogHelper;

public class LicenseActivityBackup extends BaseImiActivity implements View.OnClickListener {
    private TextView mTitleText;
    private View mReturn;
    private ToggleButton mUserExperiencePlan;
    private View mPlan;

    /**
     * Static entry point that starts this page from any activity, without extras.
     */
    public static void showLicenseActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LicenseActivityBackup.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_license;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        // Listeners are split between two methods: the privacy, license and revoke views are bound
        // here, while the back arrow, the toggle and the plan row are bound in setListener.
        mReturn = findView(R.id.title_bar_return);
        mTitleText = (TextView) findView(R.id.title_bar_title);
        mTitleText.setText(R.string.comm_setting_legal_information);
        mUserExperiencePlan = (ToggleButton) findView(R.id.tb_plan);
        mPlan = findView(R.id.ll_user_experience_plan);
        View rlPrivacyRoot = findView(R.id.rl_privacy_root);
        View rlLicenseRoot = findView(R.id.rl_license_root);
        findView(R.id.btnRevoke).setOnClickListener(this);
        rlPrivacyRoot.setOnClickListener(this);
        rlLicenseRoot.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The plan flag is kept per user, keyed by the ID returned by getUserId.
        boolean isAddPlan = EventLogHelper.getUserIsAddPlan(getUserId());
        mUserExperiencePlan.setChecked(isAddPlan);
    }

    private String getUserId() {
        // Walks the login component chain to the current account's user ID, so a logged-in user
        // must exist whenever the page reads or saves the plan flag.
        return LoginPlatform.getInstance().getLoginComponent().getIMIPeople().getImiAccount().getUserID();
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        // Each toggle change is saved at once for the current user; there is no separate save
        // step.
        mUserExperiencePlan.setOnCheckedChangeListener((buttonView, isChecked) ->
                EventLogHelper.saveUserIsAddPlan(isChecked, getUserId()));
        mPlan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.rl_privacy_root) {
            // Each legal page is opened through ExperiencePrivacyUtils, with its title string
            // taken from resources.
            ExperiencePrivacyUtils.startPrivacyActivity(
                    activity(), getResources().getString(R.string.privacy_title_text));
        } else if (id == R.id.rl_license_root) {
            ExperiencePrivacyUtils.startLicenseActivity(
                    activity(), getResources().getString(R.string.launcher_agreement_2));
        } else if (id == R.id.btnRevoke) {
            showRevokeDialog(activity());
        } else if (id == R.id.ll_user_experience_plan) {
            ExperiencePrivacyUtils.starPlanActivity(activity(), getResources().getString(R.string.user_experience_plan));
        }
    }


    public void showRevokeDialog(Context context) {
        // Delegates to doRevokeLicense, which picks the revoke flow from the region setting.
        doRevokeLicense();
    }


    private void doRevokeLicense() {
        // The region check decides the flow: true shows the dialog below, and false opens the
        // recall agreement screen.
        if (ImiSDKManager.getInstance().isAllRegion()) {
            ImiDialog imiDialog = ImiDialog.show(activity());
            imiDialog.setTitleText(R.string.about_revoke_declare);
            imiDialog.getSubTitle().setGravity(Gravity.LEFT);
            imiDialog.setSubTitleText(R.string.about_revoke_declare_info);
            imiDialog.setPositiveButton(R.string.common_next_text);
            imiDialog.startTimer(10, activity());
            imiDialog.setCancelButtonColor(ContextCompat.getColor(
                    activity(), R.color.class_V));
            imiDialog.setPositiveButtonColor(ContextCompat.getColor(
                    activity(), R.color.class_V));
            imiDialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
                @Override
                public void onClickOk(View v) {
                    // Only the positive button leads anywhere; cancel leaves the user on this
                    // page.
                    toSecurityValidationActivity();
                }

                @Override
                public void onClickCancel(View v) {

                }
            });
        } else {
            startActivity(new Intent(this, RecallAgreeActivityBackup.class));
        }
    }

    private void toSecurityValidationActivity() {
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        // If the login component or its person object is missing, nothing happens and no message
        // is shown.
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {
            // The email is preferred; the phone number is used, with isPhoneMode set to true, only
            // when the email is null or empty.
            boolean isPhoneMode = false;
            String account = loginComponent.getIMIPeople().getUserEmail();
            if (TextUtils.isEmpty(account)) {
                account = loginComponent.getIMIPeople().getUserPhone();
                isPhoneMode = true;
            }
            SecurityValidationActivity.start(activity(), account, isPhoneMode);
        }
    }
}
