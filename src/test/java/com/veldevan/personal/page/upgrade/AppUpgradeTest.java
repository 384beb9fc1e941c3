/*
 * Checks the app-upgrade row of UpgradeActivity against the release that s.cloud's store offers.
 * installedIsTheNewestRelease first sets release code 1 and makes the app fetch and keep that
 * answer, so a newer answer left by another run cannot leak in. The page then shows only the
 * "nothing to upgrade" message. After a release with a higher code is set, a new page shows the
 * app row, and its button starts the store Intent.
 */
package com.veldevan.personal.page.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.personal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own upgrade on the upgrade page: the page asks the cloud for the newest release. The
 * release the phone already runs (version code 1) leaves the "nothing to upgrade" answer; a newer
 * one shows the app row with its version and notes, and its button opens the app's store page.
 */
@RunWith(AppTestRunner.class)
public class AppUpgradeTest {

    @Test
    public void sameVersionIsTheLatest_newerVersionOpensTheStore() throws Exception {
        HomeSession s = HomeSession.start("appup@example.com");
        try {
            // This must come before the page opens, because the page first shows the answer the
            // app has kept.
            installedIsTheNewestRelease(s);

            UpgradeActivity latest = open();
            // The wait lasts until the view model holds an app-version state, and settle then lets
            // the views draw it.
            StartDriver.waitFor(() -> latest.getMViewModel().getUiStateFlow().getValue().getUpgradeUiState()
                    instanceof UpgradeUiState.GetAppVersion);
            HomeSession.settle();
            assertEquals(View.VISIBLE, latest.findViewById(R.id.message_default_view).getVisibility());
            assertEquals(latest.getString(R.string.upgrade_none),
                    ((TextView) latest.findViewById(R.id.msg_default_tv)).getText().toString());
            // With no newer release, the app row stays hidden.
            assertNotEquals(View.VISIBLE, latest.findViewById(R.id.app_upgrade_root_ll).getVisibility());

            // Version code 99_999 is higher than the installed 1, so this release counts as newer.
            s.cloud.store().setAppRelease(99_999, "9.9.9", s.cloud.baseUrl() + "app-9.apk", "faster start", false);
            UpgradeActivity newer = open();
            StartDriver.waitFor(() -> newer.findViewById(R.id.app_upgrade_root_ll).getVisibility() == View.VISIBLE);
            View row = newer.findViewById(R.id.upgrade_view);
            assertEquals(newer.getString(R.string.upgrade_new_version, "9.9.9"),
                    ((TextView) row.findViewById(R.id.msg_system_item_content)).getText().toString());
            assertTrue(newer.findViewById(R.id.message_default_view).getVisibility() != View.VISIBLE);
            // This drains the Intents started earlier, so the next one read is the one the upgrade
            // button starts.
            while (shadowOf(newer).getNextStartedActivity() != null) {
                // what the app started before (the home screen after log-in)
            }
            row.findViewById(R.id.upgrade_btn).performClick();
            Intent store = shadowOf(newer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=" + newer.getPackageName()), store.getData());
        } finally {
            s.stop();
        }
    }

    /** The cloud's newest release is the installed one (version code 1), and the app keeps that answer. */
    static void installedIsTheNewestRelease(HomeSession s) throws Exception {
        // The cloud now offers code 1, the same as the installed app.
        s.cloud.store().setAppRelease(1, "1.0", s.cloud.baseUrl() + "app-1.apk", "first release", false);
        // the page first shows the answer the app keeps from its last check (another run in this JVM may have left one)
        AtomicReference<APPVersionInfoResult> kept = new AtomicReference<>();
        // Calling getAppVersionInfo refreshes the answer the app keeps, and the callback stores
        // what arrived.
        IMIServerConfigApi.getInstance().getAppVersionInfo(new ILCallback<APPVersionInfoResult>() {
            @Override
            public void onSuccess(APPVersionInfoResult r) {
                kept.set(r);
            }

            @Override
            public void onFailed(ILException e) {
                // A failed check raises an AssertionError on the thread that calls the callback.
                throw new AssertionError(e);
            }
        });
        // The kept answer must carry version code 1.
        assertEquals(1, HomeSession.await(kept).getAppVersionCode());
    }

    private static UpgradeActivity open() {
        // Each call opens a new page, so each one asks the cloud again.
        return HomeSession.open(UpgradeActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class));
    }
}
