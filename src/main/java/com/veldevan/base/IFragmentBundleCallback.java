/*
 * A one-method callback through which a fragment receives a Bundle of values from the previous
 * page.
 */
package com.veldevan.base;

import android.os.Bundle;

/**
 * A fragment that takes over values handed on by the page before it (e.g. the account typed so
 * far).
 */
public interface IFragmentBundleCallback {

    void handleArguments(Bundle bundle);
}
