/*
 * Robolectric tests walk a camera share between two accounts through the app's own pages, using
 * the cloud held by HomeSession. Each session test starts signed in as the owner, binds a camera
 * in the cloud store and always stops the session in finally. The helpers share one path: home()
 * opens and records a home screen, sharePages() walks from its Me tab to the share pages, tab()
 * and row() wait for list rows, and next() reads the page each click launched. signIn() must close
 * the recorded home screens before switching accounts. A last test runs without a session and
 * checks one intent extra.
 */
package com.veldevan.independent.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.MessageActivity;
import com.veldevan.imihome.activity.MessageDetailsActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaShareMangerTest;
import com.veldevan.independent.R;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.personal.page.FragmentMy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a camera through the share pages from the Me tab: the owner picks the camera on the shared tab, adds the
 * guest's account and confirms; the guest sees it waiting with its accept control in the message centre and on the
 * received tab, and accepts it there; the owner's share list then shows the guest.
 */
@RunWith(AppTestRunner.class)
public class ShareManagerActivityTest {

    /**
     * Every home screen opened by home() is kept here so closeHomes can tear it down; being
     * static, it is also emptied by signIn partway through a test.
     */
    private static final List<ActivityController<?>> homes = new ArrayList<>();

    /** The test's home screens close with it, as they do on leaving the account. */
    @After
    public void closeHomes() {
        for (ActivityController<?> c : homes) {
            // The lifecycle runs in order, pause then stop then destroy, as on a real exit.
            c.pause().stop().destroy();
        }
        // Emptied so a later closeHomes, from signIn or from @After, does not tear down the same
        // controllers twice.
        homes.clear();
    }

    /**
     * Robolectric hands back the oldest launch from `from` not yet read, so each click that
     * launches a page is read off in the order it happened; the test fails unless that launch
     * names `expected`, and HomeSession.open then builds that activity from the intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return HomeSession.open(expected, i);
    }

    private static View row(RecyclerView rv, int index) throws InterruptedException {
        assertTrue("row " + index + " shows", StartDriver.waitFor(() -> {
            // On each try the list is measured and laid out at a fixed 1080 by 1920, so the
            // adapter binds rows into view holders; the wait ends once the row at `index` has one.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            return rv.findViewHolderForAdapterPosition(index) != null;
        }));
        // The holder is looked up again because the wait only yields a boolean.
        return rv.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Logs the other account in on the app's log-in page. */
    private void signIn(String email) throws InterruptedException {
        // the home screens close first, as on leaving the account (they log out again on the old token's failures)
        closeHomes();
        // The old account's login and stored token are dropped before the log-in page is built, so
        // it starts with no session.
        LoginBusiness.logout(null);
        ILTokenManager.getInstance().clear();
        NewImiLoginActivity login = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        // Lets the page's start-up work run before the region is picked.
        StartDriver.idle();
        StartDriver.pickRegion(login, "US");
        // On failure the message carries the latest toast, which shows what the page reported.
        assertTrue("the log-in page stays open for " + email + ": " + ShadowToast.getTextOfLatestToast(),
                StartDriver.logIn(login, email, HomeSession.PASSWORD));
    }

    /** The home screen. */
    private static ImiHomeMainActivity home() {
        // The activity is built with an explicit intent and taken through setup; it is recorded in
        // homes before settling, so closeHomes still tears it down if a later step fails.
        ActivityController<ImiHomeMainActivity> c = Robolectric.buildActivity(ImiHomeMainActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImiHomeMainActivity.class)).setup();
        homes.add(c);
        HomeSession.settle();
        return c.get();
    }

    /** The share pages from the Me tab's share item. */
    private static ShareManagerActivity sharePages() {
        ImiHomeMainActivity home = home();
        HomeMainPageIndicator tabs = home.findViewById(com.veldevan.imihome.R.id.imi_main_indicator);
        // The Me tab is taken to be the indicator's last tab.
        tabs.getTabView(tabs.getTabViewList().size() - 1).performClick();
        HomeSession.settle();
        ViewPager2 pager = home.findViewById(com.veldevan.imihome.R.id.man_fragment_viewpager);
        // The current page's fragment comes from the adapter's list and is cast to FragmentMy,
        // which holds only while the last tab shows that fragment.
        FragmentMy me = (FragmentMy) ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(pager.getCurrentItem());
        me.getView().findViewById(com.veldevan.personal.R.id.rl_share).performClick();
        return next(home, ShareManagerActivity.class);
    }

    /** The list on a tab of the share pages (0 shared, 1 received), once it has rows. */
    private static RecyclerView tab(ShareManagerActivity shares, int tab) throws InterruptedException {
        ViewPager pages = shares.findViewById(R.id.share_main_pager);
        // false skips the scroll animation, so the tab switches at once.
        pages.setCurrentItem(tab, false);
        HomeSession.settle();
        // The tab's fragment comes from the FragmentPagerAdapter and must already have its view,
        // which the settle before this gives it.
        RecyclerView rv = ((androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.share_recycler_vew);
        // The wait's result is not asserted; an empty list comes back as is and row() fails on its
        // own check.
        StartDriver.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    @Test
    public void ownerSharesGuestAcceptsOnTheReceivedTab() throws Exception {
        HomeSession s = HomeSession.start("owner@example.com");
        try {
            s.cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
            // iotId is kept so the camera's sharedWith list can be checked after the guest
            // accepts.
            String iotId = s.cloud.store().bind(s.uid, "pkCam", "cam-1", "Door").iotId;
            // Registering the guest gives it a uid, which the cloud records on accept and the
            // owner's user list shows as "identity-" plus that uid.
            String guest = CloudForApp.registerAccount(s.cloud, "guest@example.com", HomeSession.PASSWORD).uid;

            ShareManagerActivity shares = sharePages();
            View camera = row(tab(shares, 0), 0);
            // The row shows the product name "Camera", not the bound nickname "Door".
            assertEquals("Camera", ((TextView) camera.findViewById(R.id.share_device_name)).getText().toString());
            camera.performClick();
            ShareDeviceManagerActivity manager = next(shares, ShareDeviceManagerActivity.class);
            manager.findViewById(R.id.title_bar_more).performClick();
            CommShareDeviceActivity account = next(manager, CommShareDeviceActivity.class);
            assertTrue("share is off while the account is empty", !account.findViewById(R.id.share_ok_btn).isEnabled());
            StartDriver.type(account.findViewById(R.id.share_account), "guest@example.com");
            // The loop body is empty: each call removes one recorded launch until none is left.
            while (shadowOf(account).getNextStartedActivityForResult() != null) {
                // the pages started before (for a result) stay listed: only the next one counts
            }
            account.findViewById(R.id.share_ok_btn).performClick();
            // peek waits without removing the launch, so the get on the next line still reads it.
            StartDriver.waitFor(() -> shadowOf(account).peekNextStartedActivityForResult() != null);
            Intent confirmIntent = shadowOf(account).getNextStartedActivityForResult().intent;
            assertEquals(ShareDeviceConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());
            ShareDeviceConfirmActivity confirm = HomeSession.open(ShareDeviceConfirmActivity.class, confirmIntent);
            confirm.findViewById(R.id.share_ok_btn).performClick();
            // The share's result comes up as an AlertDialog; its positive button finishes the
            // confirm page, which the next wait checks.
            assertTrue("the result shows", StartDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(StartDriver.waitFor(confirm::isFinishing));

            // signIn closes the owner's home screens first.
            signIn("guest@example.com");
            // the message centre's share messages (home page's message icon, share row) offer the accept control
            ImiHomeMainActivity home = home();
            home.findViewById(com.veldevan.imihome.R.id.title_bar_message).performClick();
            MessageActivity messages = next(home, MessageActivity.class);
            messages.findViewById(com.veldevan.imihome.R.id.msg_home_share_item).performClick();
            ListView notices = next(messages, MessageDetailsActivity.class).findViewById(com.veldevan.imihome.R.id.list_view_device_msg_details);
            // Exactly one notice is expected: the single share just made.
            assertTrue(StartDriver.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1));
            // getView with no view to reuse inflates a fresh row from the adapter, so it shows the
            // notice as bound now.
            TextView agree = notices.getAdapter().getView(0, null, notices).findViewById(com.veldevan.imihome.R.id.settings_item_switch_btn);
            assertEquals(View.VISIBLE, agree.getVisibility());
            assertEquals(home.getString(R.string.share_accept), agree.getText().toString());

            // sharePages opens a new home screen for the guest; tab 1 lists received shares.
            View invitation = row(tab(sharePages(), 1), 0);
            assertEquals("Camera", ((TextView) invitation.findViewById(R.id.share_device_name)).getText().toString());
            assertEquals(home.getString(R.string.share_device_wait_receive),
                    ((TextView) invitation.findViewById(R.id.share_device_state)).getText().toString());
            assertEquals(View.VISIBLE, invitation.findViewById(R.id.share_device_accept).getVisibility());
            invitation.findViewById(R.id.share_device_accept).performClick();
            // Accepting reaches the cloud asynchronously; this wait is unasserted, so the assert
            // on the next line reports a timeout.
            StartDriver.waitFor(() -> s.cloud.store().device(iotId).sharedWith.contains(guest));
            assertTrue(s.cloud.store().device(iotId).sharedWith.contains(guest));

            signIn("owner@example.com");
            ShareManagerActivity again = sharePages();
            // Back as the owner, the camera's row opens its user list.
            row(tab(again, 0), 0).performClick();
            ShareDeviceManagerActivity users = next(again, ShareDeviceManagerActivity.class);
            View user = row(users.findViewById(R.id.recycler_view), 0);
            assertEquals("identity-" + guest, ((TextView) user.findViewById(R.id.share_user_id)).getText().toString());
        } finally {
            s.stop();
        }
    }

    @Test
    public void guestAcceptsInTheMessageCentre_theRowShowsItAccepted() throws Exception {
        HomeSession s = HomeSession.start("owner@example.com");
        try {
            s.cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
            String iotId = s.cloud.store().bind(s.uid, "pkCam", "cam-1", "Door").iotId;
            String guest = CloudForApp.registerAccount(s.cloud, "guest@example.com", HomeSession.PASSWORD).uid;
            // The share is made through the member manager, not the pages;
            // TelveLiaShareMangerTest.into fills `shared` from the callback and await returns the
            // value, expected to be the identity passed in.
            AtomicReference<Object> shared = new AtomicReference<>();
            IndependentHelper.getCommMemberManger().shareDevice(iotId, "identity-" + guest, TelveLiaShareMangerTest.into(shared));
            assertEquals("identity-" + guest, TelveLiaShareMangerTest.await(shared));

            signIn("guest@example.com");
            ImiHomeMainActivity home = home();
            home.findViewById(com.veldevan.imihome.R.id.title_bar_message).performClick();
            MessageActivity messages = next(home, MessageActivity.class);
            messages.findViewById(com.veldevan.imihome.R.id.msg_home_share_item).performClick();
            ListView notices = next(messages, MessageDetailsActivity.class).findViewById(com.veldevan.imihome.R.id.list_view_device_msg_details);
            assertTrue(StartDriver.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1));
            // The accept control is clicked on a freshly inflated row for the single notice.
            notices.getAdapter().getView(0, null, notices).findViewById(com.veldevan.imihome.R.id.settings_item_switch_btn).performClick();
            assertTrue(StartDriver.waitFor(() -> s.cloud.store().device(iotId).sharedWith.contains(guest)));
            // the row bound again (as on scrolling back to it) shows the share accepted, with no accept control
            StartDriver.waitFor(() -> notices.getAdapter().getView(0, null, notices)
                    .findViewById(com.veldevan.imihome.R.id.settings_item_switch_btn).getVisibility() != View.VISIBLE);
            // Another fresh row is taken for the checks; the control must be GONE, not just
            // hidden, and the state text must show the share agreed.
            View row = notices.getAdapter().getView(0, null, notices);
            assertEquals(View.GONE, row.findViewById(com.veldevan.imihome.R.id.settings_item_switch_btn).getVisibility());
            assertEquals(home.getString(com.veldevan.imihome.R.string.message_details_al_agreement),
                    ((TextView) row.findViewById(com.veldevan.imihome.R.id.settings_item_state_text)).getText().toString());
        } finally {
            s.stop();
        }
    }

    @Test
    public void deviceShareListHandsItsManagerFlagToTheManagerPage() {
        // No session is started here: the list page gets an empty DeviceInfo and the manager flag
        // set to true.
        CommShareDeviceListActivity list = Robolectric.buildActivity(CommShareDeviceListActivity.class, CommShareDeviceListActivity
                .createIntent(org.robolectric.RuntimeEnvironment.getApplication(), new DeviceInfo(), true)).setup().get();
        list.findViewById(R.id.msg_share_manager).performClick();
        // The default of false means a missing extra fails this check just as a false one does.
        assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra(CommShareDeviceListActivity.INTENT_KEY_MANAGER_TYPE, false));
    }
}
