/*
 * Follows the purchase path for a camera with no storage paid. The cloud page shows its buy button
 * and the not-open state. The button starts the purchase browser, which must load the buy page and
 * expose a JavaScript interface named android. The test then calls that interface as the web page
 * would. A malformed order must produce no JavaScript reply. A well-formed order must answer with
 * a toPayAlipay call carrying result status 6001, and the store must still record no paid storage.
 */
package com.melvenex.cameralib.cloudbuy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvenex.cameralib.R;
import com.veldevan.camera.CameraLivePageTest;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud-storage purchase page, from the cloud page of a camera whose storage is not bought:
 * the page's web side asks the app to pay, and the payment stand-in answers unpaid.
 */
@RunWith(AppTestRunner.class)
public class CloudBuyJobTest {

    private HomeSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void notBought_openUp_paymentAnswersUnpaid() throws Exception {
        session = HomeSession.start("buy@example.com");
        // No storage is paid for this camera, which is why the buy button must appear.
        String iotId = session.cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam026", "cam1").iotId;
        Activity cloudPage = CameraLivePageTest.tapCamera(iotId, DevicePluginApplication.IPC026_AL, "cam1", "cloud");
        View decor = cloudPage.getWindow().getDecorView();
        TextView buy = (TextView) StartDriver.view(decor, "cloud_buy_btn");
        // Visibility is set after the storage state arrives, so it is awaited.
        assertTrue(StartDriver.waitFor(() -> buy.getVisibility() == View.VISIBLE));
        assertEquals(cloudPage.getString(R.string.cloud_no_open_str), ((TextView) StartDriver.view(decor, "cloud_state")).getText().toString());

        buy.performClick();
        StartDriver.idle();
        Intent next = shadowOf(cloudPage).getNextStartedActivity();
        CloudBuyBrowserActivity page = CameraLivePageTest.open(CloudBuyBrowserActivity.class, next);
        // The web view is looked up by type, since the page's layout id is not used.
        ShadowWebView web = shadowOf(findWebView(page.getWindow().getDecorView()));
        // The URL is passed as the message so a failure shows what was loaded instead.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("cloud_storage/v2/#/?page=BuyPage"));

        // the web page's calls: first a malformed order (the app drops it), then the order
        CloudByJsMapping app = (CloudByJsMapping) web.getJavascriptInterface("android");
        // Not JSON, so the interface returns without evaluating any script, which the null check
        // below relies on.
        app.toPayAlipay("no order");
        StartDriver.idle();
        assertNull(web.getLastEvaluatedJavascript());
        app.toPayAlipay("{\"paramsUrl\":\"app_id=1&biz_content=storage\"}");
        assertTrue(StartDriver.waitFor(() -> web.getLastEvaluatedJavascript() != null));
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("javascript:toPayAlipay("));
        // The quotes are escaped because the result is embedded as a string argument inside the
        // evaluated call.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\\\"resultStatus\\\":6001"));
        // Zero means storage was never paid, so the unpaid answer left the store unchanged.
        assertEquals(0, session.cloud.store().storagePaidUntil(iotId));
    }

    /**
     * Depth-first search returning the first WebView found; null when the tree holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
