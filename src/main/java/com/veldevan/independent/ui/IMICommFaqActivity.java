/*
 * Shows a device model's FAQ page in a web view and offers a way into the feedback form. initView
 * builds the URL from either the default template or a host passed in the intent, filling in the
 * model and the default locale's language. Back presses step through the web view's history before
 * leaving. A RESULT_OK from FeedbackActivity is passed on to this screen's own caller, which
 * closes this screen as well.
 */
package com.veldevan.independent.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.independent.R;
import com.fentaria.view.IMIWebView;

import java.text.MessageFormat;
import java.util.Locale;

public class IMICommFaqActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    public static String FAQ_URL = "https://api.vendor.example/service/app/faq/index?model={0}&locale={1}";
    /**
     * Intent extra for an alternate FAQ host. Its value must be a URL without a query, because
     * initView appends ?model={0}&locale={1} to it.
     */
    public static String KEY_FAQ_URL_HOST = "KEY_FAQ_URL_HOST";
    private View mReturn;
    private IMIWebView mWebView;
    private ImageView mDoFeedback;
    private String mName;
    private String mModel;
    private String mFaqUrlHost;

    public static Intent createIntent(Context context,
                                      String model,
                                      String name) {

        Intent intent = new Intent(context, IMICommFaqActivity.class);
        intent.putExtra("key_device_model", model);
        intent.putExtra("key_device_name", name);
        return intent;
    }
    /**
     * Same as the three-argument form but also passes a host. With the other form, mFaqUrlHost
     * stays null and the default FAQ_URL is used.
     */
    public static Intent createIntent(Context context,
                                      String hostUrl,
                                      String model,
                                      String name) {

        Intent intent = new Intent(context, IMICommFaqActivity.class);
        intent.putExtra(KEY_FAQ_URL_HOST, hostUrl);
        intent.putExtra("key_device_model", model);
        intent.putExtra("key_device_name", name);
        return intent;
    }


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        // The view with id btn_delete_all_selected serves here as the feedback entry point and
        // gets its own icon and label.
        mDoFeedback = findView(R.id.btn_delete_all_selected);
        mDoFeedback.setImageResource(R.drawable.feedback_detail_select);
        mDoFeedback.setOnClickListener(this);
        TextView mMoreClick = findView(R.id.text_delete_all_selected_txt);
        mMoreClick.setText(R.string.feedback_fq);
        TextView mTitle = findView(R.id.title_bar_title);
        mTitle.setText(R.string.my_help);
        mWebView = findView(R.id.user_faq_web);

        // getLanguage gives only the language code. A default locale of en_US yields locale=en in
        // the URL, while the log line below prints en_US.
        String language = Locale.getDefault().getLanguage();

        Log.i(TAG, "initView: language " + Locale.getDefault().toString());

        // A host given to this screen replaces the default FAQ_URL for this screen alone.
        String faqUrl = FAQ_URL;
        if (!TextUtils.isEmpty(mFaqUrlHost)) {
            faqUrl = mFaqUrlHost + "?model={0}&locale={1}";
        }

        // MessageFormat fills {0} and {1}; for example, model abc.cam1 with language en gives
        // ...?model=abc.cam1&locale=en.
        String url = MessageFormat.format(faqUrl, mModel, language);

        mWebView.loadUrl(url);
    }

    @Override
    public void setListener() {

        mReturn.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        mFaqUrlHost = intent.getStringExtra(KEY_FAQ_URL_HOST);
        mModel = intent.getStringExtra("key_device_model");
        mName = intent.getStringExtra("key_device_name");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }


    @Override
    public void onBackPressed() {

        // Back navigates the web view's page history first; the screen closes only when there is
        // no earlier page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the feedback form closes this screen; cancelling the form leaves
        // the FAQ page open.
        if (requestCode == FeedbackActivity.INTENT_REQUEST_CODE &&
                resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDoFeedback) {

            startActivityForResult(FeedbackActivity.createIntent(activity(), mModel),
                    FeedbackActivity.INTENT_REQUEST_CODE);

        } else if (v == mReturn) {
            // The title-bar return goes through onBackPressed, so it also steps back in web
            // history before closing.
            onBackPressed();

        }
    }


}
