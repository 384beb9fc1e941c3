/*
 * Shows a consent dialog for the user experience plan, in which the part of the subtitle matching
 * the plan title becomes a clickable, underlined link. The public overloads all funnel into the
 * String-model variant, which turns a null device into an empty model and supplies a default help
 * address. The caller's listener receives the dialog's button decision.
 */
package com.veldevan.independent.pub;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

public class UserExpericentPlanDialogUtils {
    public static final String TAG = "UserExpericentPlanDialogUtils";

    /**
     * App-level entry point: passes an empty string as the device model, so the plan page opened
     * from the link gets no model.
     */
    public static void showUserAppPlanDialog(Activity activity, ImiDialog.OnClickDecisionListener onClickDecisionListener) {
        showUserPlanDialog(activity, "", "http://www.mi.com/about/new-privacy",onClickDecisionListener);
    }

    public static void showUserPlanDialog(Activity activity, DeviceInfo deviceInfo,ImiDialog.OnClickDecisionListener onClickDecisionListener) {
        showUserPlanDialog(activity, deviceInfo, "http://www.mi.com/about/new-privacy",onClickDecisionListener);
    }

    public static void showUserPlanDialog(Activity activity, DeviceInfo deviceInfo, String helpUrl,ImiDialog.OnClickDecisionListener onClickDecisionListener) {

        // A null device becomes an empty model string, so getModel is never called on null.
        showUserPlanDialog(activity, deviceInfo == null ? "" : deviceInfo.getModel(), helpUrl,onClickDecisionListener);
    }

    public static void showUserPlanDialog(Activity activity, String deviceModel, String helpUrl, ImiDialog.OnClickDecisionListener onClickDecisionListener) {
        ImiDialog dialog = ImiDialog.show(activity);
        Resources resources = activity.getResources();
        String planString = resources
                .getString(R.string.user_experience_plan);
        String string = activity.getResources()
                .getString(R.string.add_user_experience_plan);
        SpannableString spannable = new SpannableString(string);
        // The match is case-insensitive because both strings are lowercased before indexOf: a
        // title "Plan" is found in "Join the plan" at index 9. start is -1 when the translated
        // sentence does not contain the title.
        int start = string.toLowerCase().indexOf(planString.toLowerCase());
        // end is only meaningful when start is not negative. With start -1 the span step below is
        // skipped, so a bad end is never used.
        int end = start + planString.length();
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The text passed on as the url argument is the matched span text itself, that
                    // is the localized plan title as it appears in the sentence.
                    String urlString = spannable.subSequence(start, end).toString();
                    ExperiencePrivacyUtils.starPlanActivity(activity, urlString,deviceModel);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The link colour is read from the app's main colour each time the text is
                    // drawn, replacing the default link colour.
                    ds.setColor(activity.getResources().getColor(R.color.main_color));
                    ds.setUnderlineText(true);
                }

            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // If the title is not found, the dialog still opens without a link. The log records
            // the app locale to show which translation lacks the phrase.
            Ilog.e(TAG, "showUserPlanDialog " + start + " not match in UserPlan Language " + LocaleUtils.getAppLocal(activity).toString());
        }
        dialog.setTitleText(R.string.user_experience_plan);
        dialog.setSubTitleText(spannable);
        dialog.getSubTitle().setGravity(Gravity.LEFT);
        dialog.setPositiveButton(R.string.agree_and_continue);
        dialog.getPositiveButton().setTextColor(Color.parseColor("#333333"));
        dialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The caller's listener handles the agree and decline decision. This method returns
        // nothing and does not wait for a choice.
        dialog.setOnClickDecisionListener(onClickDecisionListener);
    }


}
