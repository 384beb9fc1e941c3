/*
 * Builds the upgrade dialog in onCreate and shows it. Clicking cancel, or cancelling the dialog,
 * finishes the activity. Clicking OK starts UpgradeActivity, then dismisses the dialog and
 * finishes. onDestroy dismisses the dialog again, which covers any path that ends the activity
 * while the dialog is still up.
 */
package com.veldevan.imihome.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.veldevan.imihome.R;
import com.veldevan.personal.page.upgrade.UpgradeActivity;

/**
 * The service upgrade guide ("link://app/pages/toUpgradeDialogPage"): a page with nothing but the
 * upgrade dialog over what is behind it. Agreeing opens the upgrade page (app and device
 * firmware); cancelling the dialog closes the page.
 */
public class UpgradeDialogActivity extends Activity {

    private ImiUpgradeDialog mUpgradeDialog;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UpgradeDialogActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK. From an Activity, the new page joins the
        // caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpgradeDialog = new ImiUpgradeDialog(this);
        mUpgradeDialog.setTitleText(R.string.imi_service_upgrade_title);
        mUpgradeDialog.setSubTitleText(R.string.imi_service_upgrade_content);
        mUpgradeDialog.setPositiveButton(R.string.imi_service_upgrade_ok);
        mUpgradeDialog.setOnClickDecisionListener(new ImiUpgradeDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                finish();
            }

            @Override
            public void onClickOk(View view) {
                // UpgradeActivity is started before this page finishes. The dialog is dismissed
                // first, so its window is gone by the time the activity ends.
                startActivity(new Intent(UpgradeDialogActivity.this, UpgradeActivity.class));
                mUpgradeDialog.dismiss();
                finish();
            }
        });
        mUpgradeDialog.show();
        // The dialog exists only once shown.
        mUpgradeDialog.setOnCancelListener(dialog -> finish());
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate has created the dialog.
        if (mUpgradeDialog != null) {
            mUpgradeDialog.dismiss();
        }
        super.onDestroy();
    }
}
