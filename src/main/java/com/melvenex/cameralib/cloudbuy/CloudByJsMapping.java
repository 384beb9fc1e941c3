/*
 * Exposes native functions to the purchase web page through a JavaScript bridge and answers each
 * call by running a named page function with a JSON string. The page can send network requests
 * through the app's network kit, ask for device and login tokens, report statistics events, open
 * the cloud storage agreement, and start Alipay, Stripe or WeChat payments. Device calls use the
 * DeviceInfo given at construction and do nothing when it is null. Calls that need the inherited
 * context return early when it is null. Payment outcomes reach the page only on success; cancels
 * and most errors are only logged.
 */
package com.melvenex.cameralib.cloudbuy;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.base.browser.BaseJsMapping;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.iot.aep.oa.core.net.OACodeTips;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.pay.PayComponent;
import com.veldevan.sdk.pay.PayPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.melvenex.cameralib.R;

import java.util.Map;

import org.json.JSONException;

public class CloudByJsMapping extends BaseJsMapping {

    final public static String TAG = "CloudByJsMapping";
    /**
     * May be null; getTokenInfo and onDeviceEvent then return without doing anything.
     */
    final private DeviceInfo mDeviceInfo;
    /**
     * Names of the page functions that receive doNativeNet results: success gets the url plus the
     * parsed response, and failure gets the url plus the error message and code.
     */
    final public static String nativeNetCallSuccess = "nativeNetCallSuccess";
    final public static String nativeNetCallFail = "nativeNetCallFail";

    public CloudByJsMapping(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;

    }

    /**
     * Maps an upper-case method name to the kit's enum. Matching is case-sensitive, so "get" or an
     * unknown name returns null, and the caller then leaves the builder's own default method in
     * place.
     */
    private ILHTTPMethod getHttpMethod(String method) {
        ILHTTPMethod httpMethod = null;
        switch (method) {
            case "GET":
                httpMethod = ILHTTPMethod.GET;
                break;
            case "POST":
                httpMethod = ILHTTPMethod.POST;
                break;
            case "DELETE":
                httpMethod = ILHTTPMethod.DELETE;
                break;
            case "PUT":
                httpMethod = ILHTTPMethod.PUT;
                break;
            default:
                break;
        }
        return httpMethod;
    }

    @JavascriptInterface
    public void doNativeNet(String url, String paramJson, String version, int model, String method) {
        Ilog.d(TAG, "netNative# start: " +
                "url : " + url + " paramJson : " + paramJson + " reqModel :" + model + "method : " + method);
        ArrayMap<String, Object> params = new ArrayMap<>();

        // Every top-level key is copied into the request parameters with its parsed value, so
        // nested objects stay as fastjson objects rather than strings.
        JSONObject jsonObject = JSON.parseObject(paramJson);
        for (String key : jsonObject.keySet()) {
            params.put(key, jsonObject.get(key));
        }

        // model 0 selects MODEL_1; any other number, such as 1 or -1, selects MODEL_2.
        ILNetItem.Builder builder = new ILNetItem.Builder()
                .apiUrl(url)
                .apiVersion(version)
                .model(model == 0 ? ILNetModel.MODEL_1 : ILNetModel.MODEL_2)
                .params(params);

        ILHTTPMethod httpMethod = getHttpMethod(method);
        if (httpMethod != null) {
            builder.method(httpMethod);
        }

        ILNetItem item = builder
                .create();

        // Both outcomes echo the original url, so the page can match a reply to its request when
        // several are in flight.
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "netNative# failed: " + e.toString());

                JSONObject result = new JSONObject();
                JSONObject error = new JSONObject();
                error.put("message", e.getMessage());
                error.put("code", e.getCode());
                result.put("url", url);
                result.put("result", error);
                executeJsFunction(nativeNetCallFail, result.toString());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, " netNative# success :" + response);
                JSONObject result = new JSONObject();
                result.put("url", url);
                // The response text is parsed into a JSON object, so the page receives it nested
                // under result rather than as a string.
                result.put("result", JSON.parseObject(response));
                executeJsFunction(nativeNetCallSuccess, result.toString());
            }
        });
    }


    @JavascriptInterface
    public void getTokenInfo() {
        Ilog.d(TAG, "getTokenInfo  mDeviceInfo->>  " + mDeviceInfo);
        // No reply is sent to the page here, so a page waiting on getTokenInfo gets no callback.
        if (mDeviceInfo == null) {
            return;
        }
        String did = mDeviceInfo.getDeviceId();
        String model = mDeviceInfo.getModel();
        String token = TokenUtils.aliTokenManager.getToken();
        String name = mDeviceInfo.getNickName();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("did", did);
            jsonObject.put("model", model);
            // The SDK app id is sent only when the SDK is not in all-region mode.
            if (!ImiSDKManager.getInstance().isAllRegion()) {
                String appId = OEMUtils.getInstance().getAppId("appId");
                jsonObject.put("sdkAppId", appId);
            }
            jsonObject.put("token", token);
            jsonObject.put("name", name);
            // The default here is an empty string, while CloudBuyBrowserActivity treats a missing
            // setting as release, so with nothing stored env is sent as "".
            String config = SharePreUtil.getString(BaseApp.getContext(), "service_config", "");
            jsonObject.put("env", config);

            String baseUrl = IMIHomeSDK.getBaseUrl();
            //去掉后面的/
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            jsonObject.put("baseUrl", baseUrl);

            jsonObject.put("versionCode", ApkUtil.getVersionCode(context));
            jsonObject.put("isGoogle", OEMUtils.getInstance().isOverseas());

            // The login token and the identity id are each added only when non-empty, so the page
            // must treat these keys as optional.
            String imiToken = ILAuthKit.getDefault().getTokenManager().getToken();
            if (!TextUtils.isEmpty(imiToken)) {
                 jsonObject.put("imiToken", imiToken);
            }

            String identityId = TokenUtils.aliTokenManager.getIdentityId();
            if (!TextUtils.isEmpty(identityId)) {
                jsonObject.put("identityId",identityId);
            }

            // The reply goes to a page function with the same name as this method.
            executeJsFunction("getTokenInfo", jsonObject.toString());
            Ilog.d(TAG, "getTokenInfo: did=" + did + " model=" + model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 事件上报
     */
    @JavascriptInterface
    public void onDeviceEvent(int eventType, String eventStatus, String data) {
        if (TextUtils.isEmpty(eventStatus)) {
            return;
        }

        if (mDeviceInfo == null) {
            return;
        }
        String did = mDeviceInfo.getDeviceId();
        EventOption eventOption = EventOption.getDevOption(mDeviceInfo.getModel(), did);
        // data is attached only when non-empty, so an empty string leaves the option's own data
        // untouched.
        if (!TextUtils.isEmpty(data)) {
            eventOption.setData(data);
        }
        switch (eventType) {
            case 0:
                EventLogHelper.click(eventStatus, eventOption);
                break;
            case 1:
                EventLogHelper.monitor(eventStatus, eventOption);
                break;
            case 2:
                EventLogHelper.crash(eventOption);
                break;
            case 3:
                EventLogHelper.userAction(eventStatus, eventOption);
                break;
            default:
                break;
        }

    }

    @JavascriptInterface
    public void openUserAgreement(String cloudStorageUrl) {
        Ilog.i(TAG, "openUserAgreement: cloudStorageUrl: " + cloudStorageUrl);
        if (context == null) {
            return;
        }
        // The address is stored before launching, since the launch call passes only the title
        // text.
        ExperiencePrivacyUtils.setCloudStorageLicense(cloudStorageUrl);
        Context context = this.context;
        ExperiencePrivacyUtils.startCloudStorageLicenseActivity(context, context.getResources().getString(R.string.launcher_agreement_2));
    }

    @JavascriptInterface
    public void toPayAlipay(String info) {
        Ilog.i(TAG, "toPayAlipay  json->>  " + info + " context " + context);
        if (context == null) {
            return;
        }

        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(info);
            // info must be a JSON object with a "paramsUrl" string; if it is not, the
            // JSONException is logged and the page gets no reply.
            String paramsUrl = jsonObject.getString("paramsUrl");
            PayPlatform.getInstance().getPayComponent(SDKType.TYPE_AL.value()).payImpl(context, paramsUrl, new ComponentListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Ilog.d(TAG, "toPayAlipay onSuccess  data: ->>  " + o.toString());
                    // Only a Map result is forwarded; any other success object is logged and
                    // dropped.
                    if (o instanceof Map) {
                        Map map = (Map) o;
                        StringBuilder stringBuilder = new StringBuilder();
                        // The reply is built by hand. memo goes under the key "momo" as a quoted
                        // string, while result and resultStatus are inserted unquoted, so a
                        // non-empty value must already be valid JSON text; an empty or missing
                        // value becomes "". For example, memo "ok", result "{}" and resultStatus
                        // "1" give {"momo":"ok","result":{},"resultStatus":1}.
                        stringBuilder.append("{").append("\"momo\":\"")
                                .append(TextUtils.isEmpty((CharSequence) map.get("memo")) ? "" : (String) map.get("memo"))
                                .append("\"")
                                .append(",\"result\":").append(TextUtils.isEmpty((CharSequence) map.get("result")) ? "\"\"" : (String) map.get("result"))
                                .append(",\"resultStatus\":").append(TextUtils.isEmpty((CharSequence) map.get("resultStatus")) ? "\"\"" : (String) map.get("resultStatus"))
                                .append("}");
                        executeJsFunction("toPayAlipay", stringBuilder.toString());
                    }
                }

                @Override
                public void onCancel() {
                    Ilog.d(TAG, "toPayAlipay onCancel: ");
                }

                @Override
                public void onError(String error, int code) {
                    Ilog.d(TAG, "toPayAlipay onError e rror : ->>  " + error);
                }

                @Override
                public void onLoading() {
                    Ilog.d(TAG, "toPayAlipay onLoading: ");
                }
            });

        } catch (JSONException e) {
            Ilog.e(TAG, "toPayAlipay JSONException ->> " + e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void toPayPaypal(String info) {
        // Makes no payment and sends no reply to the page; it only logs an error.
        Ilog.e(TAG, "Paypal SDK has removed.");
    }

    @JavascriptInterface
    public void toPayStripe(String info) {
        Ilog.i(TAG, "toPayStripe  json->>  " + info + " context " + context);
        if (context == null) {
            return;
        }
        // Unlike the other payment calls, the whole info string is passed to the Stripe component
        // unparsed.
        PayPlatform.getInstance().getPayComponent(PayComponent.PayType.TYPE_STRIPE.value()).payImpl(context, info, new ComponentListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                Ilog.d(TAG, "toPayStripe onSuccess  data ->>" + o.toString());
                // Only a String result is passed to the page, unchanged, through the toPayStripe
                // function.
                if (!(o instanceof String)) {
                    Log.e(TAG, "onSuccess!(data instanceof  String)");
                    return;
                }
                executeJsFunction("toPayStripe", o.toString());
            }

            @Override
            public void onCancel() {
                Ilog.d(TAG, "toPayStripe onCancel: ");
            }

            @Override
            public void onError(String error, int code) {
                Ilog.d(TAG, "toPayStripe onError   error ->> " + error);
                // Any Stripe error shows a fixed card payment error toast; the page itself gets no
                // reply.
                ToastUtil.showMessage(context, R.string.pay_input_card_pay_error, 0);
            }

            @Override
            public void onLoading() {
                Ilog.d(TAG, "toPayStripe onLoading: ");
            }
        });
    }

    @JavascriptInterface
    public void toPayWechat(String info) {
        Ilog.i(TAG, "toPayWechat  json->>  " + info + " context " + context);
        if (context == null) {
            return;
        }

        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(info);
            // info must contain a "prePay" string, which becomes the WeChat component's pay
            // argument; a missing key ends in a logged JSONException and no reply.
            String decPrePay = jsonObject.getString("prePay");

            PayPlatform.getInstance().getPayComponent(SDKType.TYPE_WECHAT.value()).payImpl(context, decPrePay, new ComponentListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Ilog.d(TAG, "toPayWechat onSuccess  data ->>" + o.toString());
                    // The success object is expected to be an Integer; it reaches the page as
                    // {"resultStatus": n}.
                    int resultStatus = (Integer) o;
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject();
                        jsonObj.put("resultStatus", resultStatus);
                        executeJsFunction("toPayWechat", jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    Ilog.d(TAG, "toPayWechat onCancel: ");
                }

                @Override
                public void onError(String error, int code) {
                    Ilog.d(TAG, "toPayWechat onError   error ->> " + error);
                    // Only error code -2 shows a third-party error tip; other codes are only
                    // logged.
                    if (code == -2) {
                        OACodeTips.showThirdLoginErrorTips(null, SDKType.TYPE_WECHAT.value(), code, error);
                    }

                }

                @Override
                public void onLoading() {
                    Ilog.d(TAG, "toPayWechat onLoading: ");
                }
            });
        } catch (JSONException e) {
            Ilog.e(TAG, "toPayWechat JSONException ->> " + e);
            e.printStackTrace();
        }
    }
}
