/*
 * Walks the consent withdrawal from the Me tab through About, the licence page and the agree page
 * to the final page, inside a HomeSession. next follows each started Intent to the expected page.
 * The agree page keeps its confirm button off until the box is ticked. The final page's confirm
 * removes the account from s.cloud's store, closes the page and starts another page, all checked
 * after waiting for them together.
 */
package com.veldevan.personal.page.license;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.viewpager2.widget.ViewPager2;

import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.personal.page.AboutActivity;
import com.veldevan.personal.page.FragmentMy;
import com.veldevan.personal.R;
import com.veldevan.personal.page.license.recalfinal.RecallFinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Withdrawing consent from the Me tab through About and the licence page: confirm is off until the box is ticked, the final page deletes the
 * account on the cloud stand-in and the app goes back to its start page.
 */
@RunWith(AppTestRunner.class)
public class RecallConsentTest {

    /**
     * This fails with a NullPointerException if the page started nothing. Reading the Intent
     * removes it from the shadow's queue.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return HomeSession.open(expected, i);
    }

    @Test
    public void confirmNeedsTheBox_finalPageDeletesTheAccount() throws Exception {
        HomeSession s = HomeSession.start("recall@example.com");
        try {
            // Me tab -> About -> the licence page -> withdraw
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            HomeMainPageIndicator tabs = home.findViewById(com.veldevan.imihome.R.id.imi_main_indicator);
            // The last tab is "me", and settle runs its loading before the pager is read.
            tabs.getTabView(tabs.getTabViewList().size() - 1).performClick();
            HomeSession.settle();
            ViewPager2 pager = home.findViewById(com.veldevan.imihome.R.id.man_fragment_viewpager);
            FragmentMy me = (FragmentMy) ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(pager.getCurrentItem());
            me.getView().findViewById(R.id.rlAbout).performClick();
            AboutActivity about = next(home, AboutActivity.class);
            about.findViewById(R.id.rl_privacy_item).performClick();
            LicenseActivity licence = next(about, LicenseActivity.class);
            licence.findViewById(R.id.btnRevoke).performClick();
            RecallAgreeActivity agree = next(licence, RecallAgreeActivity.class);
            CheckBox box = agree.findViewById(R.id.cb_agree);
            // Before the box is ticked, the confirm button must be disabled.
            assertFalse("confirm is off until the box is ticked", agree.findViewById(R.id.confirm).isEnabled());
            // Ticking the box in code turns the button on, as a tap would.
            box.setChecked(true);
            assertTrue(agree.findViewById(R.id.confirm).isEnabled());
            agree.findViewById(R.id.confirm).performClick();
            // The agree page starts the final page for a result, so its Intent is read from the
            // for-result record.
            Intent next = shadowOf(agree).getNextStartedActivityForResult().intent;
            assertEquals(RecallFinalActivity.class.getName(), next.getComponent().getClassName());

            RecallFinalActivity last = HomeSession.open(RecallFinalActivity.class, next);
            last.findViewById(R.id.confirm).performClick();
            // The account deletion, the page closing and the next start arrive separately, so all
            // three are awaited together. peek leaves the Intent queued, so the later
            // getNextStartedActivity still finds it.
            StartDriver.waitFor(() -> s.cloud.store().findAccount("recall@example.com") == null && last.isFinishing()
                    && shadowOf(last).peekNextStartedActivity() != null);
            // After the wait, each condition is asserted on its own to give a clear failure
            // message.
            assertNull("the cloud no longer holds the account", s.cloud.store().findAccount("recall@example.com"));
            assertTrue(last.isFinishing());
            assertTrue(shadowOf(last).getNextStartedActivity() != null);
        } finally {
            s.stop();
        }
    }
}
