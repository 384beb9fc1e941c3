/*
 * Answers a JavaScript request for a plugin's configuration. The "cid" from the request is looked
 * up through the bundle manager, and the string result is parsed into a JSON response.
 */
package com.aliyun.iot.aep.component.bundlemanager.ocache;

import android.text.TextUtils;

import com.aliyun.alink.sdk.jsbridge.JsResponder;
import com.aliyun.alink.sdk.jsbridge.plugin.JsMethod;
import com.aliyun.alink.sdk.jsbridge.plugin.JsPluginBase;
import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.component.bundlemanager.IResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BonePlugin extends JsPluginBase {
    @JsMethod
    public void getConfig(JSONObject jsonObject,final JsResponder responder){
        final JSONObject config = new JSONObject();
        try {
            // A missing or non-string "cid" throws here and fails with "608" "get config error"
            // before any lookup.
            String cidOfPlugin = jsonObject.getString("cid");
            BundleManager.instance(context).getPluginConfig(cidOfPlugin, new IResultListener() {
                @Override
                public void onResult(String s) {
                    try {
                        // A non-empty result must parse as a JSON object. It is then returned as
                        // {"code":"200","data":...}.
                        if(!TextUtils.isEmpty(s)){
                            config.put("code","200");
                            config.put("data",new JSONObject(s));
                            responder.onSuccess(config);
                        }else {
                            // All three failure paths use code "608" with the same localized
                            // message, and only the English message tells them apart.
                            responder.onFailure("608","config is null","插件配置获取失败");
                        }
                    } catch (JSONException e) {
                        responder.onFailure("608","parse json error","插件配置获取失败");
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            responder.onFailure("608","get config error","插件配置获取失败");
            e.printStackTrace();
        }


    }
}
