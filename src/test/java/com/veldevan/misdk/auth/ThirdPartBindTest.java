package com.veldevan.misdk.auth;

import android.app.Application;
import android.content.Intent;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.personal.R;
import com.veldevan.personal.page.userinfo.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * Linking a Xiaomi account from the profile screen: the tap goes through the app's MIAuthComponent
 * to the Xiaomi sign-in stand-in, which can't sign in (the shipped app id is a placeholder); the
 * app shows its third-party error tip with the SDK's code and nothing is linked.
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
            ShadowToast.reset();
            page.findViewById(R.id.mi_user_info_name_root).performClick();
            long end = System.currentTimeMillis() + 30_000;
            while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
                HomeSession.settle();
                Thread.sleep(20);
            }
            assertEquals(app.getString(com.veldevan.iot.login.R.string.comm_conn_server_error_inquiry) + "(-1001)",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(Boolean.FALSE, page.findViewById(R.id.mi_bind_state_name).getTag());
        } finally {
            s.stop();
        }
    }
}
