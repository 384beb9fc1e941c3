// Stand-in for Alibaba OpenAccount's LoginActivity (com.alibaba.sdk.android.openaccount.ui.ui): the
// open-account login page. No open-account sign-in is rebuilt: the page closes at once, cancelled.
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
