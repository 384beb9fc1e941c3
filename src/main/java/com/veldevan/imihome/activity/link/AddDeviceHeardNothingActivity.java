/*
 * Supplies LinkTipPage with the title, body and button text for this help page. textByName is
 * given a resource name and a literal English text for the body.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;

import com.veldevan.imihome.R;

/**
 * Help for the QR pairing step when the camera made no sound after being shown the code: what to
 * check before trying again. The button goes back to the code.
 */
public class AddDeviceHeardNothingActivity extends LinkTipPage {

    /**
     * No extras; the page needs nothing from the caller.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AddDeviceHeardNothingActivity.class);
    }

    @Override
    protected CharSequence pageTitle() {
        return getText(R.string.add_device_help_content_title);
    }

    @Override
    protected CharSequence pageBody() {
        return textByName("imi_add_device_heard_nothing_tips",
                "1. Make sure the device is powered on and waiting to be paired (reset it if unsure).\n"
                        + "2. Hold the phone 15-20 cm in front of the lens and keep it steady.\n"
                        + "3. Turn up the screen brightness and avoid glare on the code.\n"
                        + "4. Check that the Wi-Fi name and password are right and the network is 2.4 GHz.");
    }

    @Override
    protected CharSequence buttonText() {
        // The button label is the platform's own OK string.
        return getText(android.R.string.ok);
    }
}
