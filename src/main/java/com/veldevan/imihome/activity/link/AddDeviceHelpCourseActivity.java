/*
 * Fills LinkTipPage's title and body for the pairing course and appends the model passed to
 * createIntent to the title.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevan.imihome.R;

/**
 * Step-by-step pairing course for a device model (extra "model", may be null): how to reset the
 * device and pair it by QR code.
 */
public class AddDeviceHelpCourseActivity extends LinkTipPage {
    public static final String KEY_MODEL = "model";

    public static Intent createIntent(Context context, String model) {
        Intent intent = new Intent(context, AddDeviceHelpCourseActivity.class);
        intent.putExtra(KEY_MODEL, model);
        return intent;
    }

    @Override
    protected CharSequence pageTitle() {
        // getIntent is checked for null. A missing or empty extra falls back to the plain title;
        // model "X1" gives the title followed by " (X1)".
        String model = getIntent() != null ? getIntent().getStringExtra(KEY_MODEL) : null;
        CharSequence title = getText(R.string.add_device_help_content_title);
        // Concatenation turns the CharSequence into a String, so any styling in the title resource
        // is lost when a model is shown.
        return TextUtils.isEmpty(model) ? title : title + " (" + model + ")";
    }

    @Override
    protected CharSequence pageBody() {
        return textByName("imi_add_device_help_course",
                "1. Power on the device and hold its reset button until it announces that it is waiting to pair.\n"
                        + "2. Connect the phone to the 2.4 GHz Wi-Fi the device will use and enter its password.\n"
                        + "3. Show the generated QR code to the lens until the device confirms with a sound.\n"
                        + "4. Tap \"heard the sound\" and wait for the device to come online.");
    }
}
