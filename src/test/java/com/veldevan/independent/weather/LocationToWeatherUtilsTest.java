/*
 * Checks LocationToWeatherUtils, the singleton that turns coordinates into an area code and an
 * area code into WeatherInfo, against weather places added to the local CloudServer store. setUp
 * starts the server, points the app at it, runs SDK init and logs an account in by email through
 * the common user manager. It asserts that the login succeeded before any weather call. Every
 * callback writes into an AtomicReference that TelveLiaShareMangerTest.await waits on. The
 * reference is reset to null between calls, so each await sees the new answer rather than the
 * previous one.
 */
package com.veldevan.independent.weather;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaShareMangerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weather through the app's LocationToWeatherUtils (ILNetKit) from the weather places put into the
 * cloud stand-in: a location gives its area code, the area code its weather; a location far from
 * every place is refused.
 */
@RunWith(AppTestRunner.class)
public class LocationToWeatherUtilsTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.pointApp(app, cloud);
        ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        UserInfo user = new UserInfo();
        user.setEmail("ann@example.com");
        // Holds the BaseBean on success or the ILException on failure; the assertion message
        // prints whichever one arrived.
        AtomicReference<Object> login = new AtomicReference<>();
        IndependentHelper.getCommUser().loginUser(user, "secret12", "1", "", IUserManager.LoginType.Email, new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean bean) {
                login.set(bean);
            }

            @Override
            public void onFailed(ILException e) {
                login.set(e);
            }
        });
        assertTrue(String.valueOf(TelveLiaShareMangerTest.await(login)), login.get() instanceof BaseBean);
    }

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    /**
     * Adapts an AtomicReference to ImiCallback: success stores the data, and failure stores
     * "failed " followed by the code, so code -1 reads "failed -1" and can be compared as a
     * string.
     */
    private static <T> ImiCallback<T> into(AtomicReference<Object> out) {
        return new ImiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out.set(data);
            }

            @Override
            public void onFailed(int code, String error) {
                out.set("failed " + code);
            }
        };
    }

    @Test
    public void areaCodeThenWeather() throws Exception {
        // Arguments are area code, name, longitude, latitude, temperature, humidity and condition;
        // the last three come back as wendu and weather.
        cloud.store().addWeather("110000", "Beijing", 116.397128, 39.916527, "3", "40%", "Sunny");
        cloud.store().addWeather("310000", "Shanghai", 121.473701, 31.230416, "9", "71%", "Cloudy");
        LocationToWeatherUtils weather = LocationToWeatherUtils.getInstance();

        AtomicReference<Object> r = new AtomicReference<>();
        // Coordinates are passed as one "longitude ,latitude " string; 121.47, 31.23 lies next to
        // the second place, so its code 310000 comes back.
        weather.getAreaCode("121.470000 ,31.230000 ", into(r));
        assertEquals("310000", TelveLiaShareMangerTest.await(r));
        r.set(null);
        weather.getWeatherWithAdcode("310000", into(r));
        WeatherInfo info = (WeatherInfo) TelveLiaShareMangerTest.await(r);
        assertEquals("Shanghai", info.cityname);
        assertEquals("9", info.wendu);
        assertEquals("Cloudy", info.weather);

        r.set(null);
        // 0, 0 is far from both places, so the lookup fails with code -1.
        weather.getAreaCode("0.000000 ,0.000000 ", into(r));
        assertEquals("failed -1", TelveLiaShareMangerTest.await(r));
    }

    @Test
    public void weatherOfTheLastLocationOnACommaDecimalPhone() throws Exception {
        cloud.store().addWeather("310000", "Shanghai", 121.473701, 31.230416, "9", "71%", "Cloudy");
        Application app = RuntimeEnvironment.getApplication();
        // getWeatherInfo starts from the network provider's last known location, so the permission
        // is granted and that fix is set before the call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(121.47);
        here.setLatitude(31.23);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Locale before = Locale.getDefault();
        // Under the German default locale, formatted decimals use commas; the test checks that the
        // app still resolves 121.47, 31.23 to Shanghai. The finally block restores the locale so
        // later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            AtomicReference<Object> r = new AtomicReference<>();
            LocationToWeatherUtils.getInstance().getWeatherInfo(app, into(r));
            Object info = TelveLiaShareMangerTest.await(r);
            assertTrue(String.valueOf(info), info instanceof WeatherInfo);
            assertEquals("Shanghai", ((WeatherInfo) info).cityname);
        } finally {
            Locale.setDefault(before);
        }
    }
}
