/*
 * Shows an ImiDialog titled with a permission tip string, with its cancel button hidden, subtitle
 * left-aligned, and back and outside taps unable to cancel it, so the caller's decision listener
 * receives the user's choice.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.Activity;
import android.view.Gravity;

import com.fentaria.view.ImiDialog;
import com.xiaomi.common.R;

public class DialogUtils {

    private static String TAG;

    public static void showPrivateLocationDialog(Activity activity, ImiDialog.OnClickDecisionListener onClickDecisionListener) {
        ImiDialog imiDialog = ImiDialog.show(activity);
        imiDialog.setCancelButtonShow(false);
        imiDialog.getSubTitle().setGravity(Gravity.LEFT);
        imiDialog.setCancelable(false);
        imiDialog.setCanceledOnTouchOutside(false);
        imiDialog.setTitleText(activity.getString(R.string.imi_check_premission_tips));
        imiDialog.setOnClickDecisionListener(onClickDecisionListener);
    }


}
