/*
 * Shows a device's FAQ page in a WebView and offers two ways on to the feedback screens.
 * handleIntent copies the launch extras into fields. initView then uses them to set the title,
 * build the FAQ address from the model and current locale, and load it. The click handlers reuse
 * the same fields when they open the feedback pages. Because initView and the listeners read only
 * what handleIntent stored, the intent must be handled first; otherwise the title falls back to
 * the default string, the model is null and the type stays 0.
 */
package com.veldevan.imifeedbackmodule.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.aep.component.router.Router
import com.veldevan.comm.util.BundlePool
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.viewmodel.IMICommFaqViewModel
import com.veldevan.independent.databinding.ActivityFaqBinding
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.xiaomi.smarthome.common.ui.util.LocaleUtils
import java.text.MessageFormat
import java.util.Locale

class IMICommFaqActivity :
    BaseMviActivity<ActivityFaqBinding, IMICommFaqViewModel>(R.layout.activity_faq, IMICommFaqViewModel::class) {

    /**
     * Base address for the FAQ page; when it is non-empty, it replaces the whole address part of
     * FAQ_URL and keeps the model and locale query.
     */
    private var mFaqUrlHost: String? = null
    private var mModel: String? = null
    private var mName: String? = null
    /**
     * Feedback type: 0 until handleIntent runs, then the extra's value, or 1 when the extra is
     * absent. Type 2 sends the device name as the feedback location; any other value sends the
     * model.
     */
    private var mType = 0
    /**
     * MessageFormat pattern in which {0} takes the model and {1} the locale; it is mutable because
     * initView may swap in a pattern built from mFaqUrlHost.
     */
    private var FAQ_URL =
        "https://api.faq-service.example/service/app/faq/index?model={0}&locale={1}"

    companion object {

        /**
         * Carries the model, name and feedback type but no FAQ host, so initView keeps the default
         * FAQ_URL pattern.
         */
        fun createIntent(context: Context?, model: String?, name: String?, type: Int): Intent {
            val intent = Intent(context, IMICommFaqActivity::class.java)
            intent.putExtra("key_device_model", model)
            intent.putExtra("key_device_name", name)
            intent.putExtra("INTENT_KEY_FEEDBACK_TYPE", type)
            return intent
        }

        /**
         * Carries a FAQ host but no type, so handleIntent falls back to type 1 and the page loads
         * from the given host.
         */
        fun createIntent(context: Context?, faq_url_host: String?, model: String?, name: String?): Intent {
            val intent = Intent(context, IMICommFaqActivity::class.java)
            intent.putExtra("KEY_FAQ_URL_HOST", faq_url_host)
            intent.putExtra("key_device_model", model)
            intent.putExtra("key_device_name", name)
            return intent
        }

    }

    /**
     * A null intent leaves every field at its default; the keys read here must match those written
     * by both createIntent overloads.
     */
    override fun handleIntent(intent: Intent?) {
        intent?.let {
            mFaqUrlHost = it.getStringExtra("KEY_FAQ_URL_HOST")
            mModel = it.getStringExtra("key_device_model")
            mName = it.getStringExtra("key_device_name")
            mType = it.getIntExtra("INTENT_KEY_FEEDBACK_TYPE", 1)
        }
    }

    override fun initData() {
        super.initData()

    }

    override fun registerEvent() {

    }

    override fun initListener() {
        // Opens the routed feedback page with a pooled bundle holding the type and a location:
        // type 2 with name "Kitchen" sends "Kitchen", while type 1 sends the model instead.
        binding.nextStep.setOnClickListener {
            val bundle = BundlePool.obtain()
            bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", mType)
            if (mType == 2) {
                bundle.putString("INTENT_KEY_FEEDBACK_LOCATION", mName)
            } else {
                bundle.putString("INTENT_KEY_FEEDBACK_LOCATION", mModel)
            }
            Router.getInstance().toUrl(
                activity(),
                "link://feedback/pages/Feedback", bundle
            )
        }
    }

    override fun initView() {
        if (mName.isNullOrEmpty().not()) {
            setPageTitle(mName!!)
        } else {
            setPageTitle(com.veldevan.imifeedbackmodule.R.string.my_help)
        }
        binding.layoutSelectBottom.findViewById<TextView>(R.id.text_delete_all_selected_txt)!!
            .setText(R.string.feedback_fq)
        val feedbackBtn: ImageView =
            binding.layoutSelectBottom.findViewById<ImageView>(R.id.btn_delete_all_selected)!!
        feedbackBtn.setImageResource(R.drawable.feedback_detail_select)
        // The bottom bar's delete widgets are reused as a feedback entry point; the result comes
        // back under FeedbackActivity.INTENT_REQUEST_CODE.
        feedbackBtn.setOnClickListener(View.OnClickListener {
            val intent: Intent = FeedbackActivity.createIntent(activity(), mModel)
            activity().startActivityForResult(intent, FeedbackActivity.INTENT_REQUEST_CODE)
        })
        // The FAQ query uses underscores in the locale: "zh-CN" becomes "zh_CN", every hyphen is
        // replaced, and a tag without one, such as "en", passes unchanged.
        var language = LocaleUtils.getLanguageTag(Locale.getDefault())
        if (language.contains("-")) {
            language = language.replace("-", "_")
        }
        Log.i(
            "BaseUI",
            "initView: language " + Locale.getDefault()
        )
        // The host is followed directly by "?model=", so it should be given without a query string
        // of its own.
        if (!TextUtils.isEmpty(mFaqUrlHost)) {
            FAQ_URL = "$mFaqUrlHost?model={0}&locale={1}"
        }
        // Fills {0} with the model and {1} with the locale, so model "abc.cam" with "en_US" ends
        // in "model=abc.cam&locale=en_US"; the values are inserted as they are, without URL
        // encoding.
        val faqUrl = MessageFormat.format(
            FAQ_URL,
            mModel,
            language
        )
        binding.userFaqWeb.loadUrl(faqUrl)
    }

    /**
     * Steps back through the WebView's history first and leaves the screen only when no earlier
     * page remains.
     */
    override fun performBack() {
        if (!binding.userFaqWeb.canGoBack()) {
            super.onBackPressed()
        } else {
            binding.userFaqWeb.goBack() // goBack()表示返回WebView的上一页面
        }
    }
}
