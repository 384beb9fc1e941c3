/*
 * Drives the home activity, opened from the session's home intent, through three flows. The tab
 * titles are read off the indicator in order and matched against six strings, and the adapter's
 * fragments are then checked at positions 0, 2 and 5, so the tab order and the page order must
 * agree. The cloud tab test seeds two cameras of one model on the server, one with storage paid
 * for a day, and binds the list rows by hand. The menu test lays out the popup's list so that its
 * rows exist before one is tapped.
 */
package com.veldevan.imihome.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.imihome.adapter.cloud.CloudDeviceAdapterV2;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.R;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.link.CustomCaptureActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.mode.view.ModeFragment;
import com.veldevan.personal.page.FragmentMy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen reached from the splash, logged in: the tabs the OEM switches of oemConfig.json
 * leave (all on, not overseas: home, events, mode, cloud, scenes, me), a tap on a tab shows its
 * page, and back asks for a second press before the app closes; the cloud tab lists the account's
 * cameras with their storage state (bought only as the test's own CloudStore.setStoragePaidUntil
 * sets it) and a tap opens the purchase page; the home
 * page's "more" menu opens the scan page.
 */
@RunWith(AppTestRunner.class)
public class ImiHomeMainActivityTest {

    @Test
    public void tabsFollowTheOemSwitches_tapOpensThePage_backNeedsTwoPresses() throws Exception {
        HomeSession s = HomeSession.start("home@example.com");
        try {
            // The splash must have aimed at this activity; otherwise the rest would check the
            // wrong screen.
            assertEquals(ImiHomeMainActivity.class.getName(), s.homeIntent.getComponent().getClassName());
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);

            HomeMainPageIndicator tabs = home.findViewById(R.id.imi_main_indicator);
            List<String> titles = new ArrayList<>();
            // Collects the tab titles in the order the indicator holds them, read from each tab's
            // title view.
            for (HomeMainPageIndicator.TabView t : tabs.getTabViewList()) {
                titles.add(t.getTitleView().getText().toString());
            }
            assertEquals(Arrays.asList(home.getString(R.string.main_bottom_bar_homepage), home.getString(R.string.imi_events),
                    home.getString(R.string.main_bottom_bar_mode), home.getString(R.string.main_bottom_bar_tab),
                    home.getString(R.string.main_bottom_bar_scene), home.getString(R.string.main_bottom_bar_my)), titles);

            ViewPager2 pager = home.findViewById(R.id.man_fragment_viewpager);
            List<Fragment> pages = ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList();
            // This page is matched by its full class name as a string rather than with instanceof.
            assertEquals("com.veldevan.imihomemodule.FragmentMain", pages.get(0).getClass().getName());
            assertTrue(pages.get(2) instanceof ModeFragment);
            assertTrue(pages.get(5) instanceof FragmentMy);

            // Index 5 is the me tab in the six-tab order asserted above; settle lets the pager and
            // the fragment lifecycle catch up before the checks.
            tabs.getTabView(5).performClick();
            HomeSession.settle();
            assertEquals(5, pager.getCurrentItem());
            assertTrue(tabs.getTabView(5).isSelected());
            // isResumed shows that the fragment was brought to the front, not only created.
            assertTrue("the me page is shown", pages.get(5).isResumed());

            // The first press only shows the double-click toast, and the activity stays open.
            home.onBackPressed();
            assertEquals(home.getString(R.string.app_double_click_back), ShadowToast.getTextOfLatestToast());
            assertFalse("one press keeps the app open", home.isFinishing());
            // This press comes straight after the first, well inside the two seconds, so the
            // activity finishes.
            home.onBackPressed();
            assertTrue("a second press within two seconds closes it", home.isFinishing());
        } finally {
            s.stop();
        }
    }

    @Test
    public void cloudTabListsTheAccountsCameras_paidAndNot_tapOpensThePurchasePage() throws Exception {
        HomeSession s = HomeSession.start("cloudtab@example.com");
        try {
            // Both cameras use the same model, so only the paid state tells the rows apart; the
            // first camera's iotId is kept so its row can be recognised.
            String paid = s.cloud.store().bind(s.uid, DevicePluginApplication.IPC026_AL, "cam-paid", "Porch cam").iotId;
            s.cloud.store().bind(s.uid, DevicePluginApplication.IPC026_AL, "cam-free", "Yard cam");
            // 86,400,000 ms is one day, so the plan ends a day from now and the camera counts as
            // bought.
            s.cloud.store().setStoragePaidUntil(paid, System.currentTimeMillis() + 86_400_000L);
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            ((HomeMainPageIndicator) home.findViewById(R.id.imi_main_indicator)).getTabView(3).performClick();
            ViewPager2 pager = home.findViewById(R.id.man_fragment_viewpager);
            View tab = ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(3).getView();
            TextView title = tab.findViewById(R.id.title_cloud_device);
            // The header is the support string followed by the count in full-width brackets, so
            // "（2）" means that both cameras have arrived.
            String two = home.getString(R.string.imi_support_open_device) + "（2）";
            assertTrue(StartDriver.waitFor(() -> two.contentEquals(title.getText())));
            // The empty-state view is hidden once the list has items.
            assertEquals(View.GONE, tab.findViewById(R.id.device_default).getVisibility());

            RecyclerView list = tab.findViewById(R.id.cloud_device_list);
            CloudDeviceAdapterV2 cloud = (CloudDeviceAdapterV2) list.getAdapter();
            // The rows are created and bound directly through the adapter, so their views exist
            // without laying out the RecyclerView.
            BaseRecyclerHolder[] rows = new BaseRecyclerHolder[2];
            for (int i = 0; i < 2; i++) {
                rows[i] = cloud.createViewHolder(list, cloud.getItemViewType(i));
                cloud.bindViewHolder(rows[i], i);
                // The test assumes no row order; each row is matched to the paid camera by its
                // device id.
                boolean isPaid = paid.equals(cloud.list.get(i).getDeviceInfo().getDeviceId());
                // bought: the plan's end date; not bought: "not opened"
                assertEquals(isPaid ? View.VISIBLE : View.GONE, rows[i].getView(R.id.settings_item_sub_title).getVisibility());
                assertEquals(isPaid ? View.GONE : View.VISIBLE, rows[i].getView(R.id.settings_info_title).getVisibility());
            }
            // Row 0 may be either camera; the test only needs its cloud entry to start the
            // purchase page.
            rows[0].getView(R.id.list_device_cloud).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(CloudBuyBrowserActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            s.stop();
        }
    }

    @Test
    public void moreMenuScanItemOpensTheScanPage() throws Exception {
        HomeSession s = HomeSession.start("more@example.com");
        try {
            // Camera and location are granted up front, so no permission request comes between the
            // tap on the scan item and the scan page.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            ViewPager2 pager = home.findViewById(R.id.man_fragment_viewpager);
            Fragment main = ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(0);
            main.getView().findViewById(com.veldevan.imihomemodule.R.id.title_bar_more).performClick();
            // The menu is found as the latest popup window the application recorded.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue("the menu shows", menu != null && menu.isShowing());
            RecyclerView items = menu.getContentView().findViewById(com.veldevan.independent.R.id.imi_dialog_rv);
            // The list is measured and laid out by hand at 600 by 800 px, so the RecyclerView
            // creates the view holders that findViewHolderForAdapterPosition returns.
            items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            items.layout(0, 0, 600, 800);
            // The menu holds exactly two items, and the scan item is at position 0.
            assertEquals(2, items.getAdapter().getItemCount());
            View scan = items.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(home.getString(R.string.imi_bind_device_select_scan),
                    ((TextView) scan.findViewById(com.veldevan.independent.R.id.tv_content)).getText().toString());
            scan.findViewById(com.veldevan.independent.R.id.item_root).performClick();
            // The scan page is started for a result, possibly after a delay, so the test waits on
            // the for-result queue rather than the plain one.
            assertTrue(StartDriver.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
            Intent page = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(CustomCaptureActivity.class.getName(), page.getComponent().getClassName());
            // Picking an item also dismisses the menu.
            assertFalse("the menu closes", menu.isShowing());
        } finally {
            s.stop();
        }
    }
}
