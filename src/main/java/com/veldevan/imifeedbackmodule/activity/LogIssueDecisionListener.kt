/*
 * A dialog decision listener that takes no action on either button.
 */
package com.veldevan.imifeedbackmodule.activity

import android.view.View
import com.fentaria.view.ImiDialogV2

class LogIssueDecisionListener : ImiDialogV2.OnClickDecisionListener {
    override fun onClickCancel(view: View) {}
    override fun onClickOk(view: View) {}
}
