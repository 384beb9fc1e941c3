/*
 * Fetches advertisement entries for one topic from the backend and hands them to an ILCallback as
 * a list of AdvertiseInfo. getAdvertise first checks that the network kit has a base URL, then
 * posts a JSON body naming the topic. On response it reads the array stored under that topic
 * inside the result object. Callers reach it through a lazily created shared instance.
 */
package com.veldevan.independent.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseUtils {

    public static final String TAG = "AdvertiseUtils";

    public static final String IMI_HOME_TOPIC_STR = "home_banner"; //首页轮播图
    public static final String IMI_LAUNCH_TOPIC_STR = "launch_advert"; //启动页
    public static final String IMI_HOME_NOBODY_ALARM = "nobody_alarm"; //无人值守
    public static final String IMI_HOME_CLOUD_STR = "cloud_alarm"; //智能云推送

    static AdvertiseUtils instance;

    public static AdvertiseUtils getInstance() {
        if (instance == null) {
            instance = new AdvertiseUtils();
        }
        return instance;
    }

    /**
     * An empty base URL on the default ILNetKit is taken as not logged in: the callback fails at
     * once with code -1 and no request is sent.
     */
    public void getAdvertise(final String topic, final ILCallback<List<AdvertiseInfo>> callback) {

        try {
            //不在登录状态下不需要请求任何广告信息
            if (TextUtils.isEmpty(ILNetKit.getDefault().getBaseUrl())) {
                callback.onFailed(new ILException(-1, "not login"));
                return;
            }


            // The topic text goes between the brackets exactly as given. A JSONException from
            // parsing is only printed, and the callback then receives neither success nor failure.
            String param = "{\"topic\":[" + topic + "]}";
            JSONObject jsonObject = new JSONObject(param);
            ILNetItem item = new ILNetItem.Builder()
                    .apiUrl("/api/app/advertise/v2/image")
                    .params(String.valueOf(jsonObject))
                    .method(ILHTTPMethod.POST)
                    .create();
            ILNetKit.getDefault().request(item, new ILRequestCallback() {
                @Override
                public void onResponse(String response) {
                    try {

                        // The response must hold result.<topic> as an array. A missing key, a
                        // wrong type or a mapping error lands in the catch below and is reported
                        // as failure code -1 with the exception message.
                        List<AdvertiseInfo> json = JSON.parseArray(new JSONObject(response).getJSONObject("result").getJSONArray(topic).toString(), AdvertiseInfo.class);
                        callback.onSuccess(json);
                    } catch (Exception e) {
                        callback.onFailed(new ILException(-1, e.getMessage()));
                    }
                }

                @Override
                public void onFailed(ILException error) {
                    callback.onFailed(error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
