/*
 * Lets subclasses supply the registered JavaScript component name through getMainName, which
 * ReactActivity reads via getMainComponentName.
 */
package com.veldevan.rn;

import com.facebook.react.ReactActivity;

public abstract class ReactNativeBaseActivity extends ReactActivity {

    public abstract String getMainName();

    @Override
    protected String getMainComponentName() {
        return getMainName();
    }

}
