package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.license.LicenseActivityBackup;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.utils.ApkUtil;

public class AboutActivityBackup extends BaseImiActivity implements View.OnClickListener {

    private View mTitleBar;
    private View mReturn;
    private TextView mTitleText;
    private View mWebSite;

    /**
     * Starts this screen with a plain Intent that carries no extras, which is why handleIntent has
     * nothing to read.
     */
    public static void showAboutActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivityBackup.class));
    }

    private static final String URL_IMI_INTERNATIONAL = "https://www.homecam.example";

    /**
     * Opens the website constant in whatever app handles ACTION_VIEW. If no app can handle it,
     * startActivity throws, and the catch shows a toast instead of letting the screen crash.
     */
    private void gotoOfficialWebsite() {
        try {
            Uri uri = Uri.parse(URL_IMI_INTERNATIONAL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the browser open in its own task rather than being stacked on this
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showMessage(activity(), R.string.not_found_appstore, 0);
            e.printStackTrace();
        }
    }

    private void gotoScore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showMessage(activity(), R.string.not_found_appstore, 0);
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = findView(R.id.title_bar_more);
        mTitleBar.setVisibility(View.GONE);
        mTitleText = (TextView) findView(R.id.title_bar_title);
        mTitleText.setText(R.string.about_title);
        mWebSite = findView(R.id.rl_official_website);
        // Prefixes the installed version name with "V"; for example, a version name of "1.2.3" is
        // shown as "V1.2.3".
        String sdkVersionName = "V" + ApkUtil.getVersionName(activity());
        ((TextView) findView(R.id.about_app_version)).setText(sdkVersionName);

        View privacyRoot = findView(R.id.rl_privacy_root);
        View licenseRoot = findView(R.id.rl_license_root);
        privacyRoot.setOnClickListener(this);
        licenseRoot.setOnClickListener(this);

        findView(R.id.tv_copyright).setVisibility(ImiSDKManager.getInstance().isAllRegion() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if/else chain, so a click on a view whose id is not listed does
        // nothing.
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.rl_privacy_item) {
            LicenseActivityBackup.showLicenseActivity(activity());
        } else if (id == R.id.rl_score) {
            gotoScore();
        } else if (id == R.id.rl_official_website) {
            gotoOfficialWebsite();
        } else if (id == R.id.rl_privacy_root) {
            ExperiencePrivacyUtils.startPrivacyActivity(activity(), getResources().getString(R.string.privacy_title_text));
        } else if (id == R.id.rl_license_root) {
            ExperiencePrivacyUtils.startLicenseActivity(activity(), getResources().getString(R.string.launcher_agreement_2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked again on every resume, so a change in the all-region flag made while
        // another screen was on top shows up when the user comes back.
        boolean allRegion = ImiSDKManager.getInstance().isAllRegion();
        mWebSite.setVisibility(allRegion ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setListener() {
        // The privacy and score rows are looked up here. mWebSite and mReturn must already be set
        // by initView, or these calls throw a NullPointerException.
        findView(R.id.rl_privacy_item).setOnClickListener(this);
        findView(R.id.rl_score).setOnClickListener(this);
        mWebSite.setOnClickListener(this);
        mReturn.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter; all of its logic stays in the activity.
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }
}
