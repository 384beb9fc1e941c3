/*
 * Fills LinkTipPage's title, body and button text. The second argument to textByName is the
 * existing bind-failure string, so both texts come from resources.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;

import com.veldevan.imihome.R;

/**
 * Shown when binding fails because the device is already bound to another account (error 1107,
 * sub-code 3): tells the user the owner must unbind it first; the button closes the page.
 */
public class AlreadyBindTipsActivity extends LinkTipPage {

    /**
     * The page takes no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AlreadyBindTipsActivity.class);
    }

    @Override
    protected CharSequence pageTitle() {
        return getText(R.string.the_device_has_been_bound);
    }

    @Override
    protected CharSequence pageBody() {
        return textByName("imi_device_already_bind_tips", getText(R.string.bind_fail_device_already_bind));
    }

    @Override
    protected CharSequence buttonText() {
        // The button label is the platform's OK string.
        return getText(android.R.string.ok);
    }
}
