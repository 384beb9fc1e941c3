/*
 * Opens the profile page under a started HomeSession and checks two account-linking paths. In the
 * first, a tap on the name row must end in an error toast, with the bind state left false. In the
 * second, a bind component starts AccountBindActivity, where exactly one of five panels must end
 * up visible. Each test stops its session in finally, so the server never outlives a failed
 * assert.
 */
package com.veldevan.misdk.auth;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.aliyun.iot.aep.sdk.page.account.bind.R.id;
import com.aliyun.iot.sdk.page.account.bind.AccountBindActivity;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.personal.R;
import com.veldevan.personal.page.userinfo.UserInfoActivity;
import com.veldevan.sdk.bind.BindPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Linking a Xiaomi account from the profile screen: the tap goes through the app's MIAuthComponent
 * to the Xiaomi sign-in stand-in, which can't sign in (the shipped app id is a placeholder); the
 * app shows its third-party error tip with the SDK's code and nothing is linked. The Alipay
 * account-linking page shows one state.
 */
@RunWith(AppTestRunner.class)
public class ThirdPartBindTest {

    @Test
    public void linkingXiaomiAccountEndsWithTheSdkError() throws Exception {
        HomeSession s = HomeSession.start("link@example.com");
        try {
            s.cloud.store().account(s.uid).mobile = "13812345678"; // the profile screen reads both
            Application app = RuntimeEnvironment.getApplication();
            UserInfoActivity page = HomeSession.open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
            // Cleared after the page opens, so only a toast raised by the tap counts.
            ShadowToast.reset();
            page.findViewById(R.id.mi_user_info_name_root).performClick();
            // Polls for up to 30 s, running pending work each round, because the result arrives
            // through asynchronous callbacks. On timeout the loop just ends and the assert below
            // fails.
            long end = System.currentTimeMillis() + 30_000;
            while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
                HomeSession.settle();
                Thread.sleep(20);
            }
            // The expected text is the app's connection-error string with -1001 appended in
            // parentheses.
            assertEquals(app.getString(com.veldevan.iot.login.R.string.comm_conn_server_error_inquiry) + "(-1001)",
                    ShadowToast.getTextOfLatestToast());
            // The row's tag holds the bind state; Boolean.FALSE means nothing was linked.
            assertEquals(Boolean.FALSE, page.findViewById(R.id.mi_bind_state_name).getTag());
        } finally {
            s.stop();
        }
    }

    /**
     * The account-linking page of the registered bind component (AlBindAuthComponent): the cloud
     * has no linked account, so of its five panels the page shows the one to link.
     */
    @Test
    public void accountLinkingPageShowsOneState() throws Exception {
        HomeSession s = HomeSession.start("alipay@example.com");
        try {
            Application app = RuntimeEnvironment.getApplication();
            UserInfoActivity page = HomeSession.open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
            // The page is passed as the context, so the started activity is read back from the
            // page's shadow.
            BindPlatform.getInstance().getBindComponent("AL_PAY_AUTH").bindImpl(page, null);
            Intent linking = shadowOf(page).getNextStartedActivity();
            assertEquals(AccountBindActivity.class.getName(), linking.getComponent().getClassName());
            AccountBindActivity bind = HomeSession.open(AccountBindActivity.class, linking);
            View toLink = bind.findViewById(id.ll_account_bind);
            // Waits for the link panel. The count below then fails if any other panel is visible
            // as well.
            StartDriver.waitFor(() -> toLink.getVisibility() == View.VISIBLE);
            int shown = 0;
            for (int panel : new int[]{id.ll_account_loading,
                    id.ll_account_error, id.ll_not_login,
                    id.ll_account_bind, id.ll_trans_device}) {
                shown += bind.findViewById(panel).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(1, shown);
        } finally {
            s.stop();
        }
    }
}
