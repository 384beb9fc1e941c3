/*
 * Shows an FAQ web page for a device model in an IMIWebView, titled with the device name and
 * localized using the default Locale. handleIntent reads the extras written by the two
 * createIntent variants, and initView builds the page URL from them, so handleIntent must run
 * first. The feedback icon opens FeedbackActivity for a result and closes this screen with OK when
 * that result is OK. The next-step button routes to the feedback page, and back steps through web
 * history before leaving.
 */
package com.veldevan.imifeedbackmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.BundlePool;
import com.fentaria.view.IMIWebView;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.text.MessageFormat;
import java.util.Locale;

public class IMICommFaqActivity extends BaseImiActivity implements View.OnClickListener{

    /**
     * A MessageFormat pattern with {0} for the model and {1} for the locale.
     */
    public static String FAQ_URL  = "https://api.faq-service.example/service/app/faq/index?model={0}&locale={1}";
    private String mFaqUrlHost;

    private View mReturn;
    private ImageView mDoFeedback;
    private IMIWebView mWebView;

    private String mModel;
    private String mName;
    private int mType;

    private Button mNextStep;

    /**
     * This variant carries a feedback type but no host, so the default FAQ_URL is used.
     */
    public static Intent createIntent(Context context,String model,String name,int type){
        Intent intent=new Intent(context,IMICommFaqActivity.class);
        intent.putExtra("key_device_model",model);
        intent.putExtra("key_device_name",name);
        intent.putExtra("INTENT_KEY_FEEDBACK_TYPE",type);
        return intent;
    }

    /**
     * This variant carries a host but no type, so mType falls back to 1.
     */
    public static Intent createIntent(Context context,String faqUrlHost,String model,String name){
        Intent intent=new Intent(context,IMICommFaqActivity.class);
        intent.putExtra("KEY_FAQ_URL_HOST",faqUrlHost);
        intent.putExtra("key_device_model",model);
        intent.putExtra("key_device_name",name);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        mFaqUrlHost = intent.getStringExtra("KEY_FAQ_URL_HOST");
        mModel=intent.getStringExtra("key_device_model");
        mName=intent.getStringExtra("key_device_name");
        mType=intent.getIntExtra("INTENT_KEY_FEEDBACK_TYPE",1);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        mReturn=findView(R.id.title_bar_return);
        // An empty or missing name falls back to the generic help title.
        if (!TextUtils.isEmpty(mName)){
            ((TextView)findView(R.id.title_bar_title)).setText(mName);
        }else {
            ((TextView)findView(R.id.title_bar_title)).setText(R.string.my_help);
        }

        mDoFeedback=(ImageView)findView(R.id.btn_delete_all_selected);
        mDoFeedback.setImageResource(R.drawable.feedback_detail_select);
        mDoFeedback.setOnClickListener(this);
        ((TextView)findView(R.id.text_delete_all_selected_txt)).setText(R.string.feedback_fq);

        mWebView = (IMIWebView) findView(R.id.user_faq_web);
        // Hyphens in the language tag become underscores before going into the URL, so "en-US" is
        // sent as "en_US".
        String language = LocaleUtils.getLanguageTag(Locale.getDefault());
        if(language.contains("-")){
            language = language.replace("-", "_");
        }
        Log.i(TAG, "initView: language " + Locale.getDefault().toString());

        // A host given to this screen replaces the default FAQ_URL for this screen alone.
        String faqUrl = FAQ_URL;
        if (!TextUtils.isEmpty(mFaqUrlHost)){
            // The host replaces everything before the query string, so the host should not carry
            // its own query.
            faqUrl = mFaqUrlHost+"?model={0}&locale={1}";
        }

        // A missing model is formatted by MessageFormat as the text "null".
        String url = MessageFormat.format(faqUrl, mModel, language);
        mWebView.loadUrl(url);
        mNextStep=(Button)findView(R.id.next_step);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from FeedbackActivity closes this screen, and it passes OK on to its
        // own caller.
        if(requestCode== FeedbackActivity.INTENT_REQUEST_CODE&&resultCode==Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mNextStep.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web page history first and leaves the screen only when there is
        // no history.
        if(mWebView!=null&&mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if(v==mDoFeedback){
            Intent intent=FeedbackActivity.createIntent(activity(),mModel);
            activity().startActivityForResult(intent, FeedbackActivity.INTENT_REQUEST_CODE);
        }else if(v==mReturn){
            onBackPressed();
        }else if(v==mNextStep){
            Bundle bundle= BundlePool.obtain();
            bundle.putInt("INTENT_KEY_FEEDBACK_TYPE",mType);
            // Type 2 sends the device name as the feedback location; every other type sends the
            // model.
            if(mType==2){
                bundle.putString("INTENT_KEY_FEEDBACK_LOCATION",mName);
            } else {
                bundle.putString("INTENT_KEY_FEEDBACK_LOCATION",mModel);
            }
            Router.getInstance().toUrl(activity(),"link://feedback/pages/Feedback",bundle);
        }
    }

    @Override
    protected void initActivityNeed() {

    }
}
