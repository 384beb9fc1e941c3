// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): payment is not rebuilt here, so
// every payment comes back unpaid, with the result status Alipay uses when the user leaves the
// cashier without paying ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String RESULT_STATUS_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param orderInfo the signed order the server made
     * @param showPayLoading whether the cashier shows its loading screen
     * @return resultStatus, result and memo of the payment
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "not paid");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
