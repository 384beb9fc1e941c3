/*
 * Holds the JVM-wide redirections a run needs and undoes them: start installs the server's proxy
 * selector and the IoT client's base URL, and stop puts both back. The selector found before start
 * is kept in a static field, so start and stop must be called in pairs, with stop handed the same
 * server. pointApp and seedRegions only write app settings and cloud data, and so they need the
 * server started first. registerAccount adds an account straight to the cloud's store.
 */
package standin.cloud;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.veldevan.comm.util.SharePreUtil;

import java.io.InputStream;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in cloud for a run under Robolectric and points the app at it, for the start
 * command's launcher and the tests:
 *
 * <pre>
 *   CloudServer cloud = CloudForApp.start();            // first, before any HTTP client is built
 *   CloudForApp.seedRegions(app, cloud);                  // the regions of the app's own country table
 *   CloudForApp.pointApp(app, cloud);                     // before the SDK init (privacy accepted)
 *   ...
 *   CloudForApp.stop(cloud);
 * </pre>
 *
 * The shipped assets name http://cloud.standin.test/ for every server (main_server_url_index.json,
 * country-server.json): the proxy selector installed here sends that host (and every other http(s)
 * request of the JVM) to the stand-in, which refuses any other address, so nothing the code names is
 * reached. ILBaseApi's client would run without a proxy in a release build: pointApp sets the app's
 * own "proxy_config" and "custom_service" settings (IMIHomeSDK) so that it too reaches the stand-in.
 */
public final class CloudForApp {

    /**
     * The selector in place before start, put back by stop; one slot, so only one run can be
     * active at a time.
     */
    private static ProxySelector previous;

    private CloudForApp() {
    }

    public static CloudServer start() throws Exception {
        CloudServer cloud = CloudServer.start();
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(cloud.proxySelector());
        IoTAPIClientFactory.setBaseUrl(cloud.iotBaseUrl());
        return cloud;
    }

    /**
     * The app's own settings that choose its server (read by IMIHomeSDK when the SDK starts):
     * "custom_service", the base URL of ILNetKit, and "proxy_config", which keeps ILBaseApi's
     * client on the JVM's proxy selector (installed by start()) instead of a direct connection.
     */
    public static void pointApp(Context app, CloudServer cloud) {
        // Written through the app's own preference helper so the SDK reads these values when it
        // starts; written after that start, they would not be read.
        SharePreUtil.putString(app, "custom_service", cloud.baseUrl());
        SharePreUtil.putBoolean(app, "proxy_config", true);
    }

    /** Puts the regions of the app's own country table (filter_al_countries_en.json) into the cloud. */
    public static void seedRegions(Context app, CloudServer cloud) throws Exception {
        // The asset holds a JSON array of country objects; each gives its name, code, domain
        // abbreviation, ISO code and pinyin, in that order, to addCountry.
        try (InputStream in = app.getAssets().open("filter_al_countries_en.json")) {
            JSONArray list = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object o : list) {
                JSONObject c = (JSONObject) o;
                cloud.store().addCountry(c.getString("areaName"), c.getString("code"),
                        c.getString("domainAbbreviation"), c.getString("isoCode"), c.getString("pinyin"));
            }
        }
    }

    /**
     * An account on the cloud that logs in with this e-mail and password, as a sign-up leaves it
     * (country code 1: the US region of the country table).
     */
    public static CloudStore.Account registerAccount(CloudServer cloud, String email, String password) {
        // The second argument is left null; the account can log in with the e-mail and password.
        return cloud.store().addAccount(email, null, "1", password);
    }

    public static void stop(CloudServer cloud) {
        // Undone in reverse of start: the IoT base URL first, then the selector, then the server
        // itself.
        IoTAPIClientFactory.setBaseUrl(null);
        ProxySelector.setDefault(previous);
        cloud.stop();
    }
}
