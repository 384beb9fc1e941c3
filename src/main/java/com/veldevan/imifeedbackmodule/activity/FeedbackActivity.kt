/*
 * Collects a feedback issue and a contact string, enables submission only when both are non-empty,
 * and sends them with the device model, a seconds timestamp and the app version to
 * FeedbackViewModel. handleIntent reads the model that createIntent stores under key_device_model.
 * The commit button shows a progress dialog and calls commitFeedback. registerEvent hides that
 * dialog when the view model's state turns to CommitFeedback, then finishes with RESULT_OK on
 * success or shows a failure toast.
 */
package com.veldevan.imifeedbackmodule.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.veldevan.common.http.ReqState
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackUiState
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackViewModel
import com.veldevan.independent.databinding.ActivityFeedbackBinding
import com.veldevan.independent.iot.api.req.bean.FeedbackParams
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.toast
import com.veldevan.sdk.utils.ApkUtil
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class FeedbackActivity :
    BaseMviActivity<ActivityFeedbackBinding, FeedbackViewModel>(R.layout.activity_feedback, FeedbackViewModel::class) {

    /**
     * mIsIssue and ismEtContact are each set by one text watcher, and the commit button is enabled
     * only when both are true.
     */
    private var mIsIssue = false
    private var ismEtContact = false
    private var mModel: String? = null

    companion object {
        val INTENT_REQUEST_CODE = 1010
        fun createIntent(context: Context?, mModel: String?): Intent {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra("key_device_model", mModel)
            return intent
        }
    }

    override fun handleIntent(intent: Intent?) {
        // The !! throws if no intent is given, and a missing or empty model closes the page.
        mModel = intent!!.getStringExtra("key_device_model")
        if (TextUtils.isEmpty(mModel)) {
            finish()
        }
    }

    override fun initListener() {
        binding.etIssueContent.addTextChangedListener(object :TextWatcher{

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val etIssueContent = binding.etIssueContent
                val text = etIssueContent.text
                mIsIssue = text.isNotEmpty()
                binding.btnCommit.isEnabled = mIsIssue && ismEtContact
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        binding.etContactWay.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Deleting from the Editable inside afterTextChanged calls this watcher again on
                // the shortened text, so each pass removes at most one ideograph, and the pass
                // that finds none sets the flag and updates the button. For example, 'a中b' loses
                // '中' in one pass, and the next pass on 'ab' sets the flag to true.
                ismEtContact = if (s != null &&s.isNotEmpty() ) {
                    // Strip CJK ideographs from the contact field
                    for (i in 0 until s.length) {
                        val cs = s[i]
                        // Covers U+4E00 to U+9FFF. Any hit is removed and this pass ends without
                        // touching the flag.
                        if (cs.code in 0x4e00 until 0xa000) {
                            s.delete(i, i + 1)
                            return
                        }
                    }
                    true
                } else {
                    false
                }
                binding.btnCommit.isEnabled = mIsIssue && ismEtContact
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        binding.btnCommit.setOnClickListener(View.OnClickListener {
            showProgressDialog(true)
            val contactWay = binding.etContactWay.text.toString()
            val issueContent = binding.etIssueContent.text.toString()
            val feedbackParams = FeedbackParams(
                mModel,
                contactWay, issueContent, (System.currentTimeMillis() / 1000).toInt(),
                ApkUtil.getVersionName(activity())
            )
            vm.commitFeedback(feedbackParams)
        })
    }

    override fun initView() {
        setPageTitle(R.string.comm_setting_feedback)
        binding.btnCommit.isEnabled =false
    }

    override fun registerEvent() {
        // The state is collected through flowOnSingleLifecycle with STARTED, and only its
        // feedbackUiState part is read; INIT leaves the screen unchanged.
        lifecycleScope.launch {
            vm.uiStateFlow
                .flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it.feedbackUiState }
                .collect { feedbackState ->
                    when (feedbackState) {
                        is FeedbackUiState.INIT -> {
                        }
                        is FeedbackUiState.CommitFeedback -> {
                            // Closes the dialog opened by the commit click before either outcome
                            // is handled.
                            showProgressDialog(false)
                            val result = feedbackState.result
                            if (result.state == ReqState.SUCCESS) {
                                toast(R.string.feedback_success)
                                // RESULT_OK is set before finish so that the calling screen
                                // receives it.
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                toast(R.string.feedback_fail)
                            }
                        }
                    }
                }
        }
    }
}
