/*
 * Checks the splash screen on first start with the start permissions granted: the privacy dialog
 * must appear, and StartDriver clicks its accept or decline button and then lets queued work run.
 * Accepting stores the choice, sets the SDK host API, starts the home activity and finishes the
 * splash. Declining finishes the splash, leaves the choice unstored and starts nothing. The
 * accepting case runs against a local cloud server the app is pointed at and stopped in finally,
 * and it also scans the log lines under ILThirdBase's tag.
 */
package com.veldevan.imihome.activity.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.ILThirdBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch screen: first start shows the privacy dialog; accepting starts the SDKs and opens the
 * home page, declining closes the app.
 */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    @Test
    public void privacyAccepted_sdkInitRuns_andHomeOpens() throws Exception {
        CloudServer cloud = CloudForApp.start();
        try {
            CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
            acceptAndCheck();
            // the SDK set-up logs no app secret
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ILThirdBase.tag)) {
                assertFalse(item.msg, item.msg.contains("appSecret") || item.msg.contains("AppSecret"));
            }
        } finally {
            CloudForApp.stop(cloud);
        }
    }

    /**
     * Needs a fresh first start, since it asserts that the privacy flag is still set before the
     * dialog is answered.
     */
    private void acceptAndCheck() {
        StartDriver.grantStartPermissions();
        ActivityController<SplashActivity> controller = StartDriver.launchSplash();
        SplashActivity activity = controller.get();
        assertTrue("privacy is asked on first start", ExperiencePrivacyUtils.isShowAppPrivacy(activity));
        Dialog dialog = StartDriver.shownDialog();
        assertNotNull("the privacy dialog is shown", dialog);

        // true picks the accept button; the idle after it lets the accept handling finish before
        // the stored flag, the host API and the started activity are checked.
        StartDriver.clickDialogButton(dialog, true);
        StartDriver.idle();
        assertFalse("acceptance is stored", ExperiencePrivacyUtils.isShowAppPrivacy(activity));
        assertNotNull("thirdPartSDKInit set the device host API", ImiSDKManager.getInstance().getHostApi());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the next screen opens", next);
        assertEquals(ImiHomeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the splash closes behind it", activity.isFinishing());
    }

    @Test
    public void privacyDeclined_activityFinishes() {
        StartDriver.grantStartPermissions();
        ActivityController<SplashActivity> controller = StartDriver.launchSplash();
        Activity activity = controller.get();
        Dialog dialog = StartDriver.shownDialog();
        assertNotNull("the privacy dialog is shown", dialog);

        // false picks the decline button.
        StartDriver.clickDialogButton(dialog, false);
        StartDriver.idle();

        assertTrue("declining closes the app", activity.isFinishing());
        // The flag staying set means the dialog is shown again on the next launch.
        assertTrue("privacy stays to be asked", ExperiencePrivacyUtils.isShowAppPrivacy(activity));
        assertEquals("no other screen opens", null, shadowOf(activity).getNextStartedActivity());
    }
}
