/*
 * Hosts the OAuth authorize page in a WebView and turns its redirect into an account bind.
 * onCreate fills the app key into the URL template, loads it, and installs a client that checks
 * each navigation for a code parameter. When a code appears, bindAccount posts it to the gateway
 * bind path, and doFinish hands the auth code and an error code to the current login component's
 * onActivityResult and to setResult, then closes the screen.
 */
package com.veldevan.iotplan.telvelia.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.adapter.APIGatewayHttpAdapterImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.iotplan.R;
import com.veldevan.sdk.login.LoginPlatform;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.text.MessageFormat;
import java.util.Map;

public class TaobaoOauthActivity extends AppCompatActivity {


    private WebView mMWebView;

    /**
     * Extra keys read by ALMJLoginImpl.onActivityResult; renaming them breaks that lookup.
     */
    public static final String RESP_AUHT_CODE = "auth_code";
    public static final String RESP_ERROR_CODE = "error_code";
    /**
     * Must equal ALMJLoginImpl.REQUEST_CODE_TAOBAO_AUTH, because doFinish delivers results under
     * this code.
     */
    public static final int REQUEST_CODE_TAOBAO_AUTH = 1002;

    public static final String ACTION_COMMAND_AUTH_BY_TAOBAO =
            "ACTION_COMMAND_AUTH_BY_TAOBAO";
    /**
     * Passed to getAppKey to choose the app key placed in the authorize URL.
     */
    private final String envName ="china_production";
    private TextView mTextTitle;

    public static Intent createIntent(Context context) {
        return new Intent(context, TaobaoOauthActivity.class);
    }

    /**
     * 淘宝授权地址模板，{0} 为 appKey
     */
    final String authorizeUrlTemplate= "https://oauth.taobao.com/authorize?response_type=code&" +
            "client_id={0}&" +
            "redirect_uri=https://www.vendor.example&" +
            "view=wap";


    @Override
    public void onBackPressed() {
        // Back first walks the web history. When there is none the screen closes without
        // setResult, so the caller gets RESULT_CANCELED and ALMJLoginImpl sends a cancel.
        if (mMWebView != null && mMWebView.canGoBack()) {
            mMWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_taobao_auth);
        TitleBarUtil.immersive(this, findViewById(R.id.title_bar), true);
        mTextTitle = findViewById(R.id.title_bar_title);
        mMWebView = findViewById(R.id.auth_linerLayout_webview);
        // 替换APP KEY
        String currentUrl = MessageFormat.format(authorizeUrlTemplate, APIGatewayHttpAdapterImpl.getAppKey(this, envName));
        // currentUrl has {0} replaced by the app key. MessageFormat treats single quotes as
        // quoting, so the template must not contain them.
        mMWebView.loadUrl(currentUrl);
        WebSettings webSettings = mMWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        // Pages are always fetched from the network, not from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mMWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mTextTitle.setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("TAG", "shouldOverrideUrlLoading");
                // A non-empty code marks the redirect carrying the authorization code; the page is
                // not shown and the bind starts instead.
                String authCode = isTokenUrl(url);
                if (!TextUtils.isEmpty(authCode)) {
                    bindAccount(authCode);
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }
            }
        });



        findViewById(R.id.title_bar_return).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Returns the text between the first "code=" and the next "&", else "". Example:
     * "...?code=abc&state=1" gives "abc", but "...?code=abc" gives "" because no "&" follows. Any
     * name ending in "code=", such as error_code=, also matches.
     */
    private String isTokenUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("code=")) {
            String[] spiltUrl = url.split("code=");
            if (spiltUrl.length > 1) {
                String[] codeUrl = spiltUrl[1].split("&");
                if (codeUrl.length > 1) {
                    return codeUrl[0];
                }
            }
        }
        return "";
    }


    public void bindAccount(String authCode){
        JSONObject object=   new JSONObject();
        if (authCode != null) {
            object.put("authCode", authCode);
        }
        // The JSONObject's backing map is used as the request parameters, so a null auth code
        // sends no authCode parameter.
        Map<String, Object>  innermap = object.getInnerMap();

        IoTRequestBuilder builder = new  IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setApiVersion("1.0.5")
                .setPath("/account/taobao/bind")
                .setParams(innermap)
                .setScheme(Scheme.HTTPS);

        final IoTRequest request = builder.build();

        /**
         * 发送请求
         */
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("TAG", "onFailure: "+e.toString());
                // Transport failure reports error -1 together with the auth code.
                doFinish(authCode,-1);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Log.d("TAG", "onResponse: "+response.toString());
                // Only status 200 counts as success; any other status is passed on as the error code.
                int code = response.getCode();
                // Example: status 200 sends error 0, which ALMJLoginImpl treats as success; status
                // 401 sends error 401.
                doFinish(authCode, code == 200 ? 0 : code);
            }
        });
    }
    /**
     * 返回授权结果并关闭当前界面
     *
     * @param code
     * @param error
     */
    private void doFinish(String code, int error) {
        final Intent resultIntent = new Intent(ACTION_COMMAND_AUTH_BY_TAOBAO);
        resultIntent.putExtra(RESP_AUHT_CODE, code);
        resultIntent.putExtra(RESP_ERROR_CODE, error);
        // Sent with RESULT_OK and this request code, so ALMJLoginImpl takes its error-code branch;
        // the same intent also goes back to the caller through setResult.
        LoginPlatform.getInstance().getLoginComponent().onActivityResult(REQUEST_CODE_TAOBAO_AUTH, RESULT_OK, resultIntent);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
