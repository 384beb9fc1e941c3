/*
 * Runs a network diagnostic inside a dialog and shows a progress bar that moves smoothly toward
 * the real progress. showDialog resets state, parses a DiagnosticInfo from the file at
 * DIAGNOSTIC_INDEX, and waits for OK. OK then calls startCheck, which starts NetDiagnosticService
 * with this object as its listener. onSetUpStates raises mProgress as steps succeed, and a
 * main-thread handler moves the shown mMockProgress toward it. CHECK_END switches the dialog to
 * its finish text and calls the onNetCheckFinish hook. mStates, mProgress and mMockProgress are
 * shared by the callbacks, the handler and the buttons, and showDialog resets all three.
 */
package com.veldevan.iot.aep.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.diagnostic.bean.DiagnosticInfo;
import com.veldevan.diagnostic.ping.NetDiagnosticListener;
import com.veldevan.diagnostic.ping.NetDiagnosticService;
import com.veldevan.iot.login.R;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

import java.text.MessageFormat;

public class DiagnosticToolsDialogHelper implements NetDiagnosticListener {

    private NetDiagnosticService mNetDiagnosticService;
    public static final String DIAGNOSTIC_INDEX = "diagnostic/info.json";
    public static final String TAG = "Diagnostic";
    private ProgressBar mProgressBar;
    private SetUpValue mSetUpValue;
    private View progressRoot;
    private DiagnosticInfo mDiagnosticInfo;
    private ImiDialog mImiDialog;
    private String mAllLog;
    private States mStates;
    /**
     * Each tick adds 6 to the shown value, caps it at mProgress and runs again one second later,
     * until mStates becomes CHECK_END. For example, with mProgress at 25 and a shown value of 24,
     * the next tick gives 30, which is capped to 25.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mStates == States.CHECK_END) {
                return;
            }

            mMockProgress += 6;
            if (mMockProgress > mProgress) {
                mMockProgress = mProgress;
            }

            mImiDialog.getTitleRight().setText(MessageFormat.format("{0}%", mMockProgress));
            mProgressBar.setProgress(mMockProgress);

            myHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    private void startCheck(Context context, String uid) {
        // The OK button stays hidden while the check runs and is shown again in the CHECK_END
        // branch of OnNetStates.
        mImiDialog.getPositiveButton().setVisibility(View.GONE);
        String versionName = ApkUtil.getVersionName(context);
        progressRoot = LayoutInflater.from(context).inflate(R.layout.imi_item_diagnostic_progress, null);
        mProgressBar = progressRoot.findViewById(R.id.progress_diagnostic);
        mProgressBar.setMax(100);
        LinearInterpolator lin = new LinearInterpolator();
        mProgressBar.setInterpolator(lin);
        mImiDialog.addIconView2(progressRoot);
        mImiDialog.getSubTitle().setVisibility(View.GONE);
        mImiDialog.setTitleGravity(Gravity.START);
        mImiDialog.getSubTitle().setGravity(Gravity.START);

        // Passing this as the listener sends every progress, state and log callback back into this
        // helper.
        mNetDiagnosticService = new NetDiagnosticService(context, context.getPackageName(), versionName, uid, mDiagnosticInfo, ILNetKit.getDefault().getBaseUrl(), this);
        mNetDiagnosticService.execute();
    }

    @Override
    public void OnNetDiagnosticFinished(String log) {
        // The log is kept here so that the CHECK_END branch can hand it to onNetCheckFinish.
        mAllLog = log;
    }

    @Override
    public void OnNetDiagnosticUpdated(String log) {
        Ilog.i(TAG, " OnNetDiagnosticUpdated  " + log);
    }

    /**
     * mProgress is the target percentage built up by onSetUpStates, and mMockProgress is the shown
     * value that trails it in steps of 6.
     */
    private int mProgress = 0;
    private int mMockProgress = 0;

    @Override
    public void OnNetStates(States states) {
        Ilog.i(TAG, " OnNetStates  " + states);
        mStates = states;
        // Dialog changes are posted to the main thread through ILThreadPool.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (states == States.CHECK_END) {
                mImiDialog.removeIconView(progressRoot);
                mImiDialog.setTitleText(R.string.setting_upload_log_success);
                mImiDialog.setPositiveButton(R.string.know_button);
                mImiDialog.setCancelButtonShow(false);
                mImiDialog.getPositiveButton().setVisibility(View.VISIBLE);
                String txt = BaseApp.getContext().getString(R.string.imi_diagnostic_error_finish_tips) + "\n\n" + BaseApp.getContext().getString(R.string.imi_diagnostic_error_finish_tips_email, "help@support.example");
                mImiDialog.getSubTitle().setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                mImiDialog.getSubTitle().setVisibility(View.VISIBLE);
                mImiDialog.getSubTitle().setText(txt);
                mImiDialog.getSubTitle().setMovementMethod(LinkMovementMethod.getInstance());
                mImiDialog.setTitleGravity(Gravity.CENTER);

                // This passes the stored log and the last SetUpValue to the hook, which is empty
                // here.
                onNetCheckFinish(mAllLog, mSetUpValue);
                // 最终检查结果
                mImiDialog.getTitleRight().setVisibility(View.GONE);
            } else {

                String text = BaseApp.getContext().getString(R.string.imi_diagnostic_error_report);
                mImiDialog.setTitleGravity(Gravity.START);
                mImiDialog.setTitleText(text);
                // Any state other than CHECK_END starts the tick loop after 1.5 seconds.
                myHandler.sendEmptyMessageDelayed(0, 1500);
                mImiDialog.getTitleRight().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Empty hook that runs once the check ends and receives the final log and the last setup
     * result.
     */
    public void onNetCheckFinish(String log, SetUpValue setUpValue) {

    }

    /**
     * The service is stopped, then cancelled, then cleared, so a second call does nothing.
     */
    public void cancelPing() {
        if (mNetDiagnosticService != null) {
            mNetDiagnosticService.stopNetDiagnostic();
            mNetDiagnosticService.cancel(true);
            mNetDiagnosticService = null;
        }
    }

    @Override
    public void onSetUpStates(SetUpType setUpType, SetUpValue setUpValue) {
        Ilog.i(TAG, " onSetUpStates setUpType: " + setUpType.name() + " SetUpValue: " + setUpValue);
        mSetUpValue = setUpValue;
        // The task count is read before the post and splits 30 percent across the ping steps using
        // integer division: with 4 tasks, each successful ping adds 7, so 28 in all. Every other
        // successful step adds 25, and failed steps add nothing.
        int ping = mDiagnosticInfo.tasks.size();
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (setUpValue == SetUpValue.SUCCESS) {
                if (setUpType == SetUpType.SET_PING) {
                    mProgress += 30 / ping;
                } else {
                    mProgress += 25;
                }

                if (mProgress > 100) {
                    mProgress = 100;
                }
            }
        });
    }

    /**
     * Any earlier dialog is dismissed and the progress state is cleared, so each run starts from
     * 0.
     */
    public void showDialog(Context context, String uid) {
        if (mImiDialog != null) {
            mImiDialog.dismiss();
            mImiDialog = null;
        }
        mStates = null;
        mProgress = 0;
        mMockProgress = 0;
        mImiDialog = ImiDialog.show(context);
        mImiDialog.setCancelButtonShow(true);
        mImiDialog.setCancelable(false);
        mImiDialog.setCanceledOnTouchOutside(false);
        // With auto dismiss off and cancelling disabled, the dialog closes only through the button
        // handlers below.
        mImiDialog.setAutoDismiss(false);
        mImiDialog.setTitleText(R.string.imi_diagnostic_title);
        mImiDialog.setSubTitleText(R.string.imi_diagnostic_tips);
        mImiDialog.getSubTitle().setGravity(Gravity.START);
        mImiDialog.setCancelButtonColor(context.getResources().getColor(R.color.select_text));

        // The task list parsed here is read later by onSetUpStates to weigh each ping step.
        mDiagnosticInfo = JSON.parseObject(ToolFile.getOriginalFundData(context, DIAGNOSTIC_INDEX), DiagnosticInfo.class);
        mImiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                cancelPing();
                mImiDialog.dismiss();
            }

            @Override
            public void onClickOk(View view) {
                // The same OK button starts the check and, after CHECK_END has relabelled it,
                // closes the dialog.
                if (mStates == States.CHECK_END) {
                    //检测结束
                    mImiDialog.dismiss();
                } else {
                    startCheck(context, uid);
                }
            }
        });
    }
}
