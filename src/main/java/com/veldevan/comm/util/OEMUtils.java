/*
 * Loads a JSON asset into a single shared instance and answers lookups against it: string values
 * from named sections, plus capability flags and a page size from the "commonAppInfoConfig"
 * section. initOEMConfig must run before the getters give real data. Until a load succeeds, the
 * string getters return null. Capability getters parse "commonAppInfoConfig" with Gson into
 * CommonInfo and read one field from the list entry at a fixed index. Read and parse errors are
 * printed and swallowed rather than thrown.
 */
package com.veldevan.comm.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.CommonInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class OEMUtils {

    private static final String TAG = OEMUtils.class.getSimpleName();

    /**
     * volatile is required for the double-checked locking in getInstance, so that other threads
     * never see a partly constructed instance.
     */
    private static volatile OEMUtils oemUtils;
    /**
     * Assigned only after the whole asset parses, so a failed later load keeps whatever an earlier
     * successful load stored.
     */
    private JSONObject mOemConfigInfo;

    /**
     * Positions in the capability list, and each is paired with one accessor below; the config's
     * list must put entries in this order, e.g. the page size is read from element 5.
     */
    public static final int CLOUD_BUY_INDEX = 0;
    public static final int ROOM_INDEX = 1;
    public static final int THIRD_LOGIN_INDEX = 2;
    public static final int PARTNER_AUTHORIZATION_INDEX = 3;
    public static final int MESSAGE_INDEX = 4;
    public static final int PAGE_SIZE_INDEX = 5;
    public static final int OVERSEAS_INDEX = 6;
    public static final int EVENT_INDEX = 7;
    public static final int AUTOMATION_INDEX = 8;
    public static final int MODE_INDEX = 9;


    private OEMUtils() {
    }

    /**
     * The first null check skips locking once the instance exists; the second check, inside the
     * lock, stops two racing threads from each creating an instance.
     */
    public static OEMUtils getInstance() {
        if (oemUtils == null) {
            synchronized (OEMUtils.class) {
                if (oemUtils == null) {
                    oemUtils = new OEMUtils();
                }
            }
        }
        return oemUtils;
    }

    /**
     * Returns the shared instance so the call can be chained after getInstance(); on failure it
     * still returns it, with the previous config unchanged.
     */
    public OEMUtils initOEMConfig(String modelAssets) {
        AssetManager assetManager = BaseApp.getContext().getAssets();
        BufferedReader bf = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(assetManager.open(modelAssets));
            bf = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            // 读取每行数据
            String line;
            // readLine strips line terminators, so the lines are joined with no separators; JSON
            // whitespace between tokens does not need them.
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            bf.close();
            isr.close();
            mOemConfigInfo = new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return oemUtils;
    }

    /**
     * A missing "SDkLoginConfig" section or key throws JSONException, which is printed, and the
     * method then returns null; the other section getters below behave the same way.
     */
    public String getSDKLoginAppID(String key) {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("SDkLoginConfig").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppId(String key) {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("appIdConfig").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppSecret(String key) {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("appSecretConfig").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getAppKey(String key) {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("appKeyConfig").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPushId(String key) {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("pushIdConfig").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAliPayID(String key) {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("payIdConfig").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Serialises the section back to JSON text so getCapability can hand it to Gson; returns null
     * when nothing is loaded or the section is absent.
     */
    public String getCommonAppInfo() {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("commonAppInfoConfig").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppIcp() {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("commonAppInfoConfig").getString("icp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Every capability accessor re-parses the section and reads only the field matching its index,
     * ignoring the other entries.
     */
    public boolean isOpenCloudBuy() {
        return getCapability(CLOUD_BUY_INDEX).cloudBuy;
    }

    public boolean isOpenRoom() {
        return getCapability(ROOM_INDEX).room;
    }

    public boolean isOpenThirdLogin() {
        return getCapability(THIRD_LOGIN_INDEX).thirdLogin;
    }

    public boolean isOpenPartnerAuthorization() {
        return getCapability(PARTNER_AUTHORIZATION_INDEX).partnerAuthorization;
    }

    public boolean isOpenMessage() {
        return getCapability(MESSAGE_INDEX).message;
    }

    public boolean isOverseas() {
        return getCapability(OVERSEAS_INDEX).isOverseas;
    }

    public boolean isOpenEvent() {
        return getCapability(EVENT_INDEX).event;
    }

    public boolean isOpenAutomation() {
        return getCapability(AUTOMATION_INDEX).automation;
    }

    public boolean isOpenMode() {
        return getCapability(MODE_INDEX).mode;
    }

    /**
     * Reads an int rather than a flag, from the entry at PAGE_SIZE_INDEX.
     */
    public int getPageSize() {
        return getCapability(PAGE_SIZE_INDEX).pageSize;
    }

    /**
     * Reads the same "appIdConfig" section as getAppId, so both return the same value for a given
     * key.
     */
    public String getApplicationId(String key) {
        if (mOemConfigInfo != null) {
            try {
                return mOemConfigInfo.getJSONObject("appIdConfig").getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private CommonInfo.Capability getCapability(int index) {
        // The whole commonAppInfoConfig object is re-read and re-parsed on every capability call.
        // If the config was never loaded, getCommonAppInfo returns null, Gson yields null, and an
        // empty capability with default values is returned.
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability();
        }
        Log.i(TAG, "getCapability commonInfo: " + commonInfo.toString() + " ,index: " + index);
        // The index picks one element of the parsed capability list, so the list in the asset must
        // have at least index + 1 entries.
        return commonInfo.capability.get(index);
    }

}
