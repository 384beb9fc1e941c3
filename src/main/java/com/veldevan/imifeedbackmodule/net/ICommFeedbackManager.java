/*
 * Declares the asynchronous feedback service the screens call. Every method reports through an
 * ILCallback instead of returning a value, so results and failures arrive later and the caller
 * must wait for the callback. A record is addressed by the feedBackId and flag pair held in a
 * FeedbackBean, both when reading its detail and when adding a message to it. Media reach
 * submitFeedback and sendIm as lists of strings, and getBatchUploadUrl turns a list of local paths
 * into UploadBean slots.
 */
package com.veldevan.imifeedbackmodule.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData;
import com.veldevan.imifeedbackmodule.net.bean.UploadBean;

import java.util.List;

/**
 * The feedback service: categories, submitting, the record list and a record's conversation.
 */
public interface ICommFeedbackManager {

    void onInit(Context context);

    void onDestroy();

    void readHot(@NonNull ILCallback<Boolean> callback);

    void getFeedBackConfigItem(@NonNull ILCallback<List<FeedBackConfigItem>> callback);

    void getFeedBackConfigItemV2(ILCallback<List<FeedBackConfigItem>> callback);

    /**
     * feedBackId and flag are both needed, the same pair that FeedbackBean stores and sendIm
     * takes.
     */
    void getFeedbackDetail(int feedBackId, int flag, @NonNull ILCallback<FeedbackBean> callback);

    void getFeedbackList(@NonNull ILCallback<FeedbackResultData> callback);

    void submitFeedback(int type, String position, String detail, String productName, List<String> images,
                        List<String> videoList, String email, String logId, String phoneSystemVerNo,
                        String phoneModel, @NonNull ILCallback<FeedbackBean> callback);

    void getBatchUploadUrl(List<String> paths, @NonNull ILCallback<List<UploadBean>> callback);

    void delFeedBack(List<FeedbackBean> feedbackBeanList, @NonNull ILCallback<Object> callback);

    void sendIm(int feedbackId, int flag, String message, List<String> images, List<String> videoList,
                @NonNull ILCallback<Object> callback);
}
