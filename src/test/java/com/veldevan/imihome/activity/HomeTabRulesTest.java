/*
 * Checks how the home screen reads its "index" extra by opening it twice from copies of the
 * session's home intent. With index 5 the pager lands on page 5 and no outside page is started.
 * The test then walks every adapter page, and only the page titled with the cloud tab string may
 * carry the cloud text style. With index 2 the pager stays on page 0 and an ACTION_VIEW intent
 * carries the shop's scheme.
 */
package com.veldevan.imihome.activity;

import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's tab rules: the "index" extra picks the first tab, except index 2, which opens
 * the shop outside the app instead of paging; the cloud tab is found by its title for its own
 * text style, wherever the OEM switches put it.
 */
@RunWith(AppTestRunner.class)
public class HomeTabRulesTest {

    /** The first page opened outside the app (ACTION_VIEW) among what the activity started. */
    private static Intent viewIntent(ImiHomeMainActivity a) {
        // Drains the started-activity queue until an ACTION_VIEW intent turns up, dropping any
        // intents before it; it returns null if none was started.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void indexExtraPagesButTwoOpensTheShop_cloudTabStyledByTitle() throws Exception {
        HomeSession s = HomeSession.start("tabs@example.com");
        try {
            // A copy, so the extra never reaches the session's shared home intent.
            Intent toMe = new Intent(s.homeIntent).putExtra("index", 5);
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, toMe);
            ViewPager2 pager = home.findViewById(R.id.man_fragment_viewpager);
            assertEquals(5, pager.getCurrentItem());
            assertNull("index 5 opens nothing outside the app", viewIntent(home));

            HomeMainPageAdapter adapter = (HomeMainPageAdapter) pager.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // The cloud page is found by matching its title to the cloud tab string, not by
                // its position, so the check holds whatever order the switches give.
                boolean cloud = home.getString(R.string.main_bottom_bar_tab).contentEquals(adapter.getPageTitle(i));
                // The page title serves as the failure message, naming the page with the wrong
                // style; every page other than the cloud page must report 0.
                assertEquals(adapter.getPageTitle(i).toString(), cloud ? R.style.TabPageIndicator_Cloud : 0, adapter.getTextAppearance(i));
            }

            // A second home activity, opened from a fresh copy with index 2.
            ImiHomeMainActivity shop = HomeSession.open(ImiHomeMainActivity.class, new Intent(s.homeIntent).putExtra("index", 2));
            assertEquals("the pager stays on the first tab", 0,
                    ((ViewPager2) shop.findViewById(R.id.man_fragment_viewpager)).getCurrentItem());
            assertEquals("tmall", viewIntent(shop).getData().getScheme());
        } finally {
            s.stop();
        }
    }
}
