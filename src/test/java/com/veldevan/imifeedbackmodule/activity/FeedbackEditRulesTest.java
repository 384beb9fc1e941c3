/*
 * Robolectric test that opens the feedback editor with a type and a location and clicks its next
 * step each time. It reads the toast each refusal shows, and the editor must stay open after all
 * of them.
 */
package com.veldevan.imifeedbackmodule.activity;

import android.content.Intent;
import android.widget.EditText;

import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * What the feedback editor refuses before it sends anything: a device-bind problem without the
 * device, an empty text, a text under 5 or over 1000 characters.
 */
@RunWith(AppTestRunner.class)
public class FeedbackEditRulesTest {

    @Test
    public void refusesWhatTheCloudWouldNotTake() {
        // The device-bind location requires a device, so even a valid text gets desc4.
        String bind = RuntimeEnvironment.getApplication().getString(R.string.imi_feedback_device_bind);
        FeedbackEditActivity edit = open(bind);
        EditText issue = edit.findViewById(R.id.ed_feedback_issue);
        issue.setText("The camera does not bind.");
        assertEquals(edit.getString(R.string.imi_feedback_error_desc4), submit(edit));

        edit = open("Other");
        issue = edit.findViewById(R.id.ed_feedback_issue);
        // An empty text gives desc1.
        assertEquals(edit.getString(R.string.imi_feedback_error_desc1), submit(edit));
        // "slow" has 4 characters, under the minimum of 5, so desc2.
        issue.setText("slow");
        assertEquals(edit.getString(R.string.imi_feedback_error_desc2), submit(edit));
        // 1001 NUL chars turned into 'a', one over the 1000 limit, so desc3.
        issue.setText(new String(new char[1001]).replace('\0', 'a'));
        assertEquals(edit.getString(R.string.imi_feedback_error_desc3), submit(edit));
        assertFalse("the editor stays open", edit.isFinishing());
    }

    private static FeedbackEditActivity open(String location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackEditActivity.class)
                .putExtra("INTENT_KEY_FEEDBACK_TYPE", 2)
                .putExtra("INTENT_KEY_FEEDBACK_LOCATION", location);
        FeedbackEditActivity a = Robolectric.buildActivity(FeedbackEditActivity.class, intent).setup().get();
        StartDriver.idle();
        return a;
    }

    private static String submit(FeedbackEditActivity edit) {
        // Reset so a click that shows no toast returns null and not an earlier toast's text.
        ShadowToast.reset();
        edit.findViewById(R.id.next_step).performClick();
        StartDriver.idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
