package com.aliyun.iot.commonapp.componentmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.imihome.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's component table (assets/componentmanager/components.json) routes "link://" URLs
 * through the Router to the components' page methods. A plain Application is enough here: only
 * the table, the Router and the app's component are exercised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentManagerTest {

    @Test
    public void aRoutedUrlOpensThePageOfItsComponent() {
        // init loads the table on the application; the assertion then fails if the app component
        // is not returned, whether it is missing from the table or from the build.
        ComponentManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertNotNull("the app component is in the table and the build",
                ComponentManager.getInstance().getComponent("com.veldevan.commonapp.component.APPComponent"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Router.getInstance().toUrl(from, "link://app/pages/toSplashPage"));

        // Robolectric records the intent that the from activity started instead of launching it,
        // and the intent's component names the activity that the page method opened.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aUrlNoPageAnswersIsNotOpened() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing answers this host and page, so toUrl must return false rather than throw.
        assertFalse(Router.getInstance().toUrl(from, "link://nowhere/pages/none"));
    }
}
