/*
 * Drives the personal centre inside a HomeSession: it opens the home screen, switches to the last
 * tab, and follows the settings page into the language page twice and then into the server choice.
 * next reads the Intent that the current page started, checks its target class, and opens that
 * page, so every click is followed by exactly one expected page. The kept locale is read through
 * LocaleUtils, and app restarts are counted through the IMILogoutManager listener instead of
 * ending the process.
 */
package com.veldevan.personal.page;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.personal.R;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre from the home screen's "me" tab: settings, the language page (a language is
 * kept and the app restarts in it; "follow the system" forgets the choice) and the server choice.
 */
@RunWith(AppTestRunner.class)
public class PersonalCentreTest {

    /**
     * This fails with a NullPointerException if the page started nothing, and with an assertion if
     * it started a different page. Reading the Intent also removes it from the shadow's queue.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return HomeSession.open(expected, i);
    }

    @Test
    public void settingsLanguageAndServer() throws Exception {
        HomeSession s = HomeSession.start("me@example.com");
        try {
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            // The home screen restarts the app by ending the process; here the restart is counted.
            AtomicInteger restarts = new AtomicInteger();
            // Each language change calls this listener instead of restarting, so restarts shows
            // how many restarts were asked for.
            IMILogoutManager.getInstance().setRestartAppListener(restarts::incrementAndGet);
            HomeMainPageIndicator tabs = home.findViewById(com.veldevan.imihome.R.id.imi_main_indicator);
            // The last tab is "me".
            tabs.getTabView(tabs.getTabViewList().size() - 1).performClick();
            // settle lets the queued work from the click run before the pager is read.
            HomeSession.settle();
            ViewPager2 pager = home.findViewById(com.veldevan.imihome.R.id.man_fragment_viewpager);
            // The fragment is taken from the adapter at the pager's current item, which is the
            // "me" page after the click.
            FragmentMy me = (FragmentMy) ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(pager.getCurrentItem());

            me.getView().findViewById(R.id.rlSetting).performClick();
            MySettingActivity settings = next(home, MySettingActivity.class);
            // Before any choice the kept locale is null, meaning the app follows the system.
            assertNull("no language chosen yet", LocaleUtils.getUserLocale(home));

            settings.findViewById(R.id.setting_language).performClick();
            LanguageActivity languages = next(settings, LanguageActivity.class);
            languages.findViewById(R.id.language_French).performClick();
            HomeSession.settle();
            assertEquals(Locale.FRENCH.getLanguage(), LocaleUtils.getUserLocale(home).getLanguage());
            // Choosing a language both saves it and asks for one restart.
            assertTrue("the page closes for the restart", languages.isFinishing());
            assertEquals(1, restarts.get());

            // This settings page is new, so its language row shows the kept choice.
            MySettingActivity again = HomeSession.open(MySettingActivity.class, new Intent(home, MySettingActivity.class));
            assertEquals("Français", ((TextView) again.findViewById(R.id.tv_language_next)).getText().toString());
            again.findViewById(R.id.setting_language).performClick();
            LanguageActivity second = next(again, LanguageActivity.class);
            // "Follow the system" clears the kept locale and asks for a second restart.
            second.findViewById(R.id.language_default).performClick();
            HomeSession.settle();
            assertNull("following the system forgets the choice", LocaleUtils.getUserLocale(home));
            assertEquals(2, restarts.get());

            again.findViewById(R.id.setting_service_code_choose).performClick();
            ServeCodeChooseActivity servers = next(again, ServeCodeChooseActivity.class);
            // Both server items must be shown, not just present in the layout.
            assertTrue(servers.findViewById(R.id.item_domain_cn).isShown());
            assertTrue(servers.findViewById(R.id.item_domain_us).isShown());
        } finally {
            // The session is stopped even when an assertion fails, so the next test starts clean.
            s.stop();
        }
    }
}
