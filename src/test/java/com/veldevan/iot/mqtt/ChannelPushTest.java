/*
 * Starts a CloudServer, points the app at it, initialises the app's SDKs and sets the country
 * whose domain abbreviation is US, then logs in through the real password page before checking
 * property pushes. Registering a property listener on one device must open exactly one channel for
 * the account. Properties are then set through IPCDevice on a second device of the same account,
 * on the listened device and on a device of another account; only the listened device's two values
 * may reach the listener, and they arrive as strings. tearDown disconnects the ChannelManager
 * singleton before stopping the server, so no open channel is left for the next test.
 */
package com.veldevan.iot.mqtt;

import android.app.Application;
import android.widget.Button;

import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.base.PasswordInputBox;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMIPasswordLoginFragment;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iotplan.telvelia.iot.api.IPCDevice;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Property push: after the log-in, a listener of a device's properties opens the push channel
 * (ChannelManager's WebSocket to the cloud's app/channel); a property set through the app's own
 * call (IPCDevice, IoT API) reaches that listener through the cloud's push, a change of another
 * device doesn't, and a device of another account is refused.
 */
@RunWith(AppTestRunner.class)
public class ChannelPushTest {

    /**
     * Created in setUp and stopped in tearDown; accounts, bindings and the open-channel count are
     * all read through it.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started first because seedRegions and pointApp both take it, and all three
        // run before thirdPartSDKInit so the SDKs are initialised with the app already pointed at
        // this server.
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        // Filled from the callback's thread. Null means no answer yet, and an empty list means the
        // load failed.
        AtomicReference<List<ILIotCountry>> list = new AtomicReference<>();
        ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onSuccess(List<ILIotCountry> countries) {
                list.set(countries);
            }

            @Override
            public void onFail(String s, int i, String s1) {
                // A failure stores an empty list rather than null, so the wait below finds nothing
                // to match and keeps polling until StartDriver.waitFor gives up.
                list.set(java.util.Collections.emptyList());
            }
        });
        // the app refills its country list in place when another load answers: look at a copy
        // until US is in it
        StartDriver.waitFor(() -> {
            // toArray takes a snapshot, so the loop never walks a list that another load is
            // refilling. Before any answer, null is turned into an empty array and the poll
            // returns false.
            for (Object o : list.get() == null ? new Object[0] : list.get().toArray()) {
                // The first entry whose abbreviation is US becomes the code country, and that ends
                // the wait.
                if (o != null && "US".equals(((ILIotCountry) o).getDomainAbbreviation())) {
                    ImiSDKManager.getInstance().setCodeCountry(app, (ILIotCountry) o);
                    return true;
                }
            }
            return false;
        });
    }

    @After
    public void tearDown() {
        ChannelManager.getInstance().disconnect();
        CloudForApp.stop(cloud);
    }

    /**
     * Both outcomes land in the same reference, so waiting for non-null covers success and failure
     * alike; callers tell them apart with instanceof ILException.
     */
    private static ILCallback<Object> into(AtomicReference<Object> out) {
        return new ILCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                out.set(o);
            }

            @Override
            public void onFailed(ILException e) {
                out.set(e);
            }
        };
    }

    @Test
    public void propertySetReachesListenerThroughPush() throws Exception {
        // Both accounts share one password. The first account holds door and garden, and the other
        // account holds notMine.
        CloudStore.Account ann = cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        CloudStore.Account other = cloud.store().addAccount("other@example.com", null, "1", "secret12");
        String door = cloud.store().bind(ann.uid, "pkCam", "cam-1", "Door").iotId;
        String garden = cloud.store().bind(ann.uid, "pkCam", "cam-2", "Garden").iotId;
        String notMine = cloud.store().bind(other.uid, "pkCam", "cam-3", "Garage").iotId;

        NewImiLoginActivity login = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        IMIPasswordLoginFragment page = login.getPasswordFragment();
        ((IMIInputBoxWithClear) page.findView("login_id")).getEditText().setText("ann@example.com");
        ((PasswordInputBox) page.findView("password_input")).getEditText().setText("secret12");
        ((Button) page.findView("next")).performClick();
        // A finishing log-in activity is the sign that the log-in went through.
        StartDriver.waitFor(login::isFinishing);

        // A concurrent map because pushes are delivered off the test thread. heard::put keys each
        // value by property name, so a repeated name overwrites and size counts distinct
        // properties.
        Map<String, String> heard = new ConcurrentHashMap<>();
        PropertiesChannelManager.IPropertiesMsgListener listener = heard::put;
        ILIotKit.getThingManager().getPropertiesChannelManager(door).registerListener(listener);
        // Opening the channel is triggered by registering the listener, so the test waits for both
        // the server's count and the client's connected state.
        StartDriver.waitFor(() -> cloud.openChannels(ann.uid) == 1 && ChannelManager.getInstance().isConnected());
        assertEquals(1, cloud.openChannels(ann.uid));

        AtomicReference<Object> r = new AtomicReference<>();
        Map<String, Object> garden1 = new LinkedHashMap<>();
        garden1.put("Volume", 30);
        // Garden's Volume is set and answered first. Since garden is not listened to, Volume must
        // never appear in heard; the later checks of exactly StatusLight and NightShot rely on
        // that.
        new IPCDevice(RuntimeEnvironment.getApplication(), garden).setProperties(garden1, into(r));
        StartDriver.waitFor(() -> r.get() != null);
        Map<String, Object> items = new LinkedHashMap<>();
        items.put("StatusLight", 1);
        items.put("NightShot", 2);
        r.set(null);
        new IPCDevice(RuntimeEnvironment.getApplication(), door).setProperties(items, into(r));
        // Values set as ints 1 and 2 are heard as the strings "1" and "2".
        StartDriver.waitFor(() -> heard.size() == 2);
        assertEquals("1", heard.get("StatusLight"));
        assertEquals("2", heard.get("NightShot"));

        r.set(null);
        new IPCDevice(RuntimeEnvironment.getApplication(), notMine).setProperties(items, into(r));
        StartDriver.waitFor(() -> r.get() != null);
        // The device is bound to another account, so the callback gets an ILException, and the
        // size check below shows nothing was pushed for it.
        assertTrue(r.get() instanceof ILException);
        assertEquals(2, heard.size());
        ILIotKit.getThingManager().getPropertiesChannelManager(door).unRegisterListener(listener);
        // with its last listener gone the device's channel takes no more pushes: a status is not applied
        AtomicReference<Object> online = new AtomicReference<>();
        // Records the new value of any property change of door. Null after the dispatch shows the
        // status was not applied.
        DeviceInfoChangeManager.getInstance(door).addPropertyChangeListener(e -> online.set(e.getNewValue()));
        // Dispatches a status message for door straight into the channel, without the server, with
        // value 0 and the current time. The assertion runs right after the call, with no wait.
        ChannelManager.getInstance().dispatch("/thing/status",
                "{\"iotId\":\"" + door + "\",\"status\":{\"value\":0,\"time\":" + System.currentTimeMillis() + "}}");
        assertEquals(null, online.get());
    }
}
