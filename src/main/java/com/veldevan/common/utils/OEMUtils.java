/*
 * Loads a JSON configuration file from the app assets into one shared instance and answers lookups
 * from it. initOEMConfig must run first: until it parses successfully, mOemConfigInfo is null,
 * every string getter returns null and the capability methods fall back to Capability defaults.
 * The string getters read one key from a named top-level section. The capability methods parse the
 * commonAppInfoConfig section with Gson into CommonInfo on every call and read one Capability
 * element by its position in the capability list.
 */
package com.veldevan.common.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class OEMUtils {

    /**
     * Shared instance, volatile so that the double-checked locking in getInstance hands a fully
     * built object to other threads.
     */
    private static volatile OEMUtils oemUtils = null;
    /**
     * Positions in the capability array read by the capability methods; isOverseas reads position
     * 6, which has no constant.
     */
    public static final int CLOUD_BUY_INDEX = 0;
    public static final int ROOM_INDEX = 1;
    public static final int THIRD_LOGIN_INDEX = 2;
    public static final int PARTNER_AUTHORIZATION_INDEX = 3;
    public static final int MESSAGE_INDEX = 4;
    public static final int PAGE_SIZE_INDEX = 5;
    /**
     * Parsed configuration root; it stays null until initOEMConfig parses successfully, and a
     * later failed parse leaves the previous value in place.
     */
    private JSONObject mOemConfigInfo = null;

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
     * Returns the field without creating it, so the result is null if getInstance has not run yet.
     */
    public static OEMUtils getOemUtils() {
        return oemUtils;
    }

    private OEMUtils() {
    }

    /**
     * Reads the asset at configFileInfoUri line by line and parses it as one JSON object. Returns
     * the shared instance so calls can chain, as in OEMUtils.getInstance().initOEMConfig(path).
     */
    public OEMUtils initOEMConfig(String configFileInfoUri) {
        AssetManager assetManager = BaseApp.getContext().getAssets();
        BufferedReader bf = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(assetManager.open(configFileInfoUri));
            bf = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                // Lines are joined without separators, which works because JSON treats line breaks
                // as whitespace between tokens.
                builder.append(line);
            }
            bf.close();
            inputStreamReader.close();
            mOemConfigInfo = new JSONObject(builder.toString());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return oemUtils;
    }

    /**
     * Same lookup as getAppId: the key inside appIdConfig. A missing section or key throws
     * JSONException, which is caught, so the result is null.
     */
    public String getApplicationId(String key) {
        JSONObject appIdConfig = null;
        if (mOemConfigInfo != null) {
            try {
                appIdConfig = mOemConfigInfo.getJSONObject("appIdConfig");
                return appIdConfig.getString(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppSecret(String key) {
        JSONObject appSecretConfig = null;
        if (mOemConfigInfo != null) {
            try {
                appSecretConfig = mOemConfigInfo.getJSONObject("appSecretConfig");
                return appSecretConfig.getString(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppKey(String key) {
        JSONObject appKeyConfig = null;
        if (mOemConfigInfo != null) {
            try {
                appKeyConfig = mOemConfigInfo.getJSONObject("appKeyConfig");
                return appKeyConfig.getString(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Looks the key up in the payIdConfig section.
     */
    public String getAliPayID(String key) {
        JSONObject payIdConfig = null;
        if (mOemConfigInfo != null) {
            try {
                payIdConfig = mOemConfigInfo.getJSONObject("payIdConfig");
                return payIdConfig.getString(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public String getAppId(String key) {
        JSONObject appIdConfig = null;
        if (mOemConfigInfo != null) {
            try {
                appIdConfig = mOemConfigInfo.getJSONObject("appIdConfig");
                return appIdConfig.getString(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getSDKLoginAppID(String key) {
        JSONObject sdkLoginConfig = null;
        if (mOemConfigInfo != null) {
            try {
                // The section name is matched case-sensitively, exactly as SDkLoginConfig.
                sdkLoginConfig = mOemConfigInfo.getJSONObject("SDkLoginConfig");
                return sdkLoginConfig.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPushId(String key) {
        JSONObject pushIdConfig;
        if (mOemConfigInfo != null) {
            try {
                pushIdConfig = mOemConfigInfo.getJSONObject("pushIdConfig");
                return pushIdConfig.getString(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the whole commonAppInfoConfig section as JSON text for Gson to parse into
     * CommonInfo, or null when the config is not loaded or lacks that section.
     */
    public String getCommonAppInfo() {
        JSONObject commonApp;
        if (mOemConfigInfo != null) {
            try {
                commonApp = mOemConfigInfo.getJSONObject("commonAppInfoConfig");
                return commonApp.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The capability flag methods read the capability array at a fixed index. A missing
     * commonAppInfoConfig section gives the Capability defaults, and a short array makes get()
     * throw.
     */
    public boolean isOpenCloudBuy() {
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability().cloudBuy;
        }
        Log.i("TAG", "isOpenCloudBuy: " + commonInfo.toString());
        // Example: with capability [{cloudBuy:true},{room:false},...] this reads element 0 and
        // returns true; the other fields of that element are ignored.
        return commonInfo.capability.get(CLOUD_BUY_INDEX).cloudBuy;
    }

    public boolean isOpenRoom() {
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability().room;
        }
        Log.i("TAG", "isOpenRoom: " + commonInfo.toString());
        return commonInfo.capability.get(ROOM_INDEX).room;
    }

    public boolean isOpenThirdLogin() {
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability().thirdLogin;
        }
        Log.i("TAG", "isOpenThirdLogin: " + commonInfo.toString());
        return commonInfo.capability.get(THIRD_LOGIN_INDEX).thirdLogin;
    }

    public boolean isOpenMessage() {
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability().message;
        }
        Log.i("TAG", "isOpenMessage: " + commonInfo.toString());
        return commonInfo.capability.get(MESSAGE_INDEX).message;
    }

    public boolean isOpenPartnerAuthorization() {
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability().partnerAuthorization;
        }
        Log.i("TAG", "isOpenThirdLogin: " + commonInfo.toString());
        return commonInfo.capability.get(PARTNER_AUTHORIZATION_INDEX).partnerAuthorization;
    }
    /**
     * Reads pageSize only from element 5, so a pageSize set on any other element has no effect.
     */
    public  int getPageSize() {
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability().pageSize;
        }
        Log.i("TAG", "isOpenMessage: " + commonInfo.toString());
        return commonInfo.capability.get(PAGE_SIZE_INDEX).pageSize;
    }
    
    public boolean isOverseas() {
        CommonInfo commonInfo = new Gson().fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) {
            return new CommonInfo.Capability().isOverseas;
        }
        Log.i("TAG", "isOpenMessage: " + commonInfo.toString());
        // Uses the literal position 6, so the capability array needs at least seven elements for
        // this call to succeed.
        return commonInfo.capability.get(6).isOverseas;
    }
}
