/*
 * Tests TelveLiaShareManger against a CloudServer and provides the await, signIn and into helpers
 * that other test classes reuse. The single test switches accounts with signIn. The owner shares
 * one device with two accounts and with an identity the cloud has no account for. The first guest
 * lists and accepts its one invitation, and the second rejects its own. The owner's list of users
 * for the device then has one entry. Identities are built as identity- followed by the account's
 * uid.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.app.Application;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.netkit.token.ILTokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sharing a device through the app's share manager (IoT API client, to the cloud stand-in): the
 * owner shares with two accounts and once with an identity the cloud doesn't know; the guest lists
 * the invitation and accepts it, a second guest refuses it; the owner then sees only the first
 * guest among the device's users.
 */
@RunWith(AppTestRunner.class)
public class TelveLiaShareMangerTest {

    /**
     * Created in setUp and stopped in tearDown.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        StartDriver.pickRegion(app, "US");
        cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
    }

    @After
    public void tearDown() {
        LoginBusiness.logout(null);
        CloudForApp.stop(cloud);
    }

    /**
     * Polls through StartDriver.waitFor until the reference is non-null, and throws an
     * AssertionError with no answer if the wait returns false. It only works with callbacks that
     * store something non-null on both success and failure.
     */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        if (!StartDriver.waitFor(() -> ref.get() != null)) {
            throw new AssertionError("no answer");
        }
        return ref.get();
    }

    /** Logs the account in on the app's log-in page, as the user does (the IoT session follows). */
    public static void signIn(String email) throws Exception {
        // Logs out and clears stored tokens first, so the log-in page opens signed out even when
        // another account was signed in a moment before.
        LoginBusiness.logout(null);
        ILTokenManager.getInstance().clear();
        NewImiLoginActivity login = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        // Lets the new page settle before filling it in. Every account used with this helper must
        // have the password secret12.
        StartDriver.idle();
        assertTrue("the log-in page stays open for " + email, StartDriver.logIn(login, email, "secret12"));
    }

    /**
     * A null success becomes "ok" and a failure becomes "failed " plus the code, so await always
     * returns. replyShared answers in this way, which is why its result is compared to "ok".
     */
    public static <T> IMemberCallback<T> into(AtomicReference<Object> out) {
        return new IMemberCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out.set(result == null ? "ok" : result);
            }

            @Override
            public void onFailed(int error, String errorInfo) {
                out.set("failed " + error);
            }
        };
    }

    @Test
    public void shareListAcceptAndRefuse() throws Exception {
        CloudStore.Account owner = cloud.store().addAccount("owner@example.com", null, "1", "secret12");
        CloudStore.Account guest = cloud.store().addAccount("guest@example.com", null, "1", "secret12");
        CloudStore.Account other = cloud.store().addAccount("other@example.com", null, "1", "secret12");
        String iotId = cloud.store().bind(owner.uid, "pkCam", "cam-1", "Door").iotId;
        TelveLiaShareManger shares = new TelveLiaShareManger();

        signIn("owner@example.com");
        AtomicReference<Object> r = new AtomicReference<>();
        // A successful share answers with the identity it was made to.
        shares.shareDevice(iotId, "identity-" + guest.uid, into(r));
        assertEquals("identity-" + guest.uid, await(r));
        r.set(null);
        shares.shareDevice(iotId, "identity-" + other.uid, into(r));
        assertEquals("identity-" + other.uid, await(r));
        r.set(null);
        shares.shareDevice(iotId, "identity-nobody", into(r));
        // No account has this identity, so the answer must be a failure string.
        assertTrue(String.valueOf(r), String.valueOf(await(r)).startsWith("failed "));

        signIn("guest@example.com");
        r.set(null);
        shares.queryShareDeviceList(into(r));
        @SuppressWarnings("unchecked")
        List<ShareInfoBean> notices = (List<ShareInfoBean>) await(r);
        assertEquals(1, notices.size());
        // In its one notice the guest is marked as receiver with 1.
        assertEquals(1, notices.get(0).getIsReceiver());
        r.set(null);
        shares.replyShared(notices.get(0).getId(), IMIShareStatus.accept, into(r));
        assertEquals("ok", await(r));

        signIn("other@example.com");
        r.set(null);
        shares.queryShareDeviceList(into(r));
        @SuppressWarnings("unchecked")
        List<ShareInfoBean> others = (List<ShareInfoBean>) await(r);
        r.set(null);
        shares.replyShared(others.get(0).getId(), IMIShareStatus.reject, into(r));
        assertEquals("ok", await(r));

        signIn("owner@example.com");
        r.set(null);
        shares.queryDeviceShareUserList(iotId, into(r));
        @SuppressWarnings("unchecked")
        List<ShareUserInfo> users = (List<ShareUserInfo>) await(r);
        // Only the guest who accepted is counted; the rejected share adds no user.
        assertEquals(1, users.size());
    }
}
