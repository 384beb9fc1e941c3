// Stand-in for the Aliyun IoT SDK's framework BundleManager (com.aliyun.iot.aep.sdk.framework.bundle):
// reads the app's page configuration from the asset "bundle/page_configure.json"
// ({"name":..,"navigationConfigures":[{"navigationCode","navigationIntentUrl",
// "navigationIntentAction","navigationIntentCategory"}]}) and hands it to the register; with no
// asset the register gets an empty configuration.
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BundleManager {
    public static final String PAGE_CONFIG_ASSET = "bundle/page_configure.json";

    public static void init(Application application, IBundleRegister register) {
        PageConfigure configure = new PageConfigure();
        try (InputStream in = application.getAssets().open(PAGE_CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            configure.name = json.optString("name", null);
            JSONArray list = json.optJSONArray("navigationConfigures");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                PageConfigure.NavigationConfigure nv = new PageConfigure.NavigationConfigure();
                nv.navigationCode = o.optString("navigationCode", null);
                nv.navigationIntentUrl = o.optString("navigationIntentUrl", null);
                nv.navigationIntentAction = o.optString("navigationIntentAction", null);
                nv.navigationIntentCategory = o.optString("navigationIntentCategory", null);
                configure.navigationConfigures.add(nv);
            }
        } catch (Exception ignored) {
            // no page configuration: nothing to register
        }
        if (register != null) {
            register.registerPage(application, configure);
        }
    }
}
