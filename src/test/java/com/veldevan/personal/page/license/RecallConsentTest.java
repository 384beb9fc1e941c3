package com.veldevan.personal.page.license;

import android.content.Intent;
import android.widget.CheckBox;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.personal.R;
import com.veldevan.personal.page.license.recalfinal.RecallFinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Withdrawing consent: confirm is off while the box is unticked, the final page deletes the
 * account on the cloud stand-in and the app goes back to its start page.
 */
@RunWith(AppTestRunner.class)
public class RecallConsentTest {

    @Test
    public void confirmNeedsTheBox_finalPageDeletesTheAccount() throws Exception {
        HomeSession s = HomeSession.start("recall@example.com");
        try {
            RecallAgreeActivity agree = HomeSession.open(RecallAgreeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RecallAgreeActivity.class));
            CheckBox box = agree.findViewById(R.id.cb_agree);
            box.setChecked(true);
            box.setChecked(false);
            assertFalse(agree.findViewById(R.id.confirm).isEnabled());
            box.setChecked(true);
            assertTrue(agree.findViewById(R.id.confirm).isEnabled());
            agree.findViewById(R.id.confirm).performClick();
            Intent next = shadowOf(agree).getNextStartedActivityForResult().intent;
            assertEquals(RecallFinalActivity.class.getName(), next.getComponent().getClassName());

            RecallFinalActivity last = HomeSession.open(RecallFinalActivity.class, next);
            last.findViewById(R.id.confirm).performClick();
            StartDriver.waitFor(() -> s.cloud.store().findAccount("recall@example.com") == null && last.isFinishing()
                    && shadowOf(last).peekNextStartedActivity() != null);
            assertNull("the cloud no longer holds the account", s.cloud.store().findAccount("recall@example.com"));
            assertTrue(last.isFinishing());
            assertTrue(shadowOf(last).getNextStartedActivity() != null);
        } finally {
            s.stop();
        }
    }
}
