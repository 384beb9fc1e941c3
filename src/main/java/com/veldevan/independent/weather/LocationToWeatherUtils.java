/*
 * Turns the device's last known position into current weather through two server requests.
 * getWeatherInfo reads a coarse location from LocationManager, formats it as a longitude,latitude
 * string and passes it to getAreaCode, which posts it to the area-code endpoint. On success, the
 * returned adcode goes to getWeatherWithAdcode, which posts it to the real-time weather endpoint
 * and fills a WeatherInfo. Each failure branch along the chain calls the caller's callback with
 * error code -1. One shared instance is reached through getInstance.
 */
package com.veldevan.independent.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.kt.app.GlobalApp;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.internal.LinkedTreeMap;
import com.fentaria.loglib.Ilog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 逆地址解析-根据经纬度查询区域编号
 *
 */
public class LocationToWeatherUtils {

    /**
     * volatile makes the instance built inside the synchronized block visible to threads that pass
     * the unsynchronized first check in getInstance.
     */
    private static volatile LocationToWeatherUtils locationToWeatherUtils;
    public static final String TAG = "LocationUtils";

    private LocationToWeatherUtils() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static LocationToWeatherUtils getInstance() {
        if (null == locationToWeatherUtils) {
            synchronized (LocationToWeatherUtils.class) {
                if (null == locationToWeatherUtils) {
                    locationToWeatherUtils = new LocationToWeatherUtils();
                }
            }
        }
        return locationToWeatherUtils;
    }

    /**
     * 逆地址解析-根据经纬度查询区域编号
     */
    public void getAreaCode(String location, final ImiCallback<String> callback) {
        // Sends {"location": "<lon>,<lat>"} as the request parameters and hands the reply's adcode
        // field to the callback as a string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("location", location);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("/api/app/weather/ad_code").params(String.valueOf(
                jsonObject)).create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String data) {
                // A null parse result is reported as failure. Any other result is cast to
                // LinkedTreeMap below, so a reply that is not one, or that lacks adcode, throws
                // into the catch and reaches onFailed with the exception message.
                Object areaCode = ILJsonUtils.fromJson(data, Object.class);
                if (areaCode == null) {
                    Ilog.e(TAG, "getWeatherAreaCode: areacode == null");
                    callback.onFailed(-1, "getAreaCode is null");
                    return;
                }
                try {
                    LinkedTreeMap map = (LinkedTreeMap) areaCode;
                    String areaCodeValue = map.get("adcode").toString();
                    callback.onSuccess(areaCodeValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.getMessage());
                }
            }

            @Override
            public void onFailed(ILException error) {
                Ilog.e(TAG, "getWeatherAreaCode: " + error.getInfo());
                callback.onFailed(-1, error.getInfo());
            }
        });
    }

    /**
     * The steps run in order: pick a provider, check permission, then read a cached location. Only
     * last known locations are used, so no fresh fix is requested.
     */
    public void getWeatherInfo(Context context, final ImiCallback<WeatherInfo> callback) {
        Location location = null;
        try {
            String serviceName = Context.LOCATION_SERVICE;
            // 获取LocationManager对象
            LocationManager locationManager = (LocationManager) context.getSystemService(serviceName);

            // 条件设定对象
            Criteria criteria = new Criteria();
            // 设置findProvider函数中的返回结果符合以下所有条件
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 定位精准度：模糊
            criteria.setAltitudeRequired(false);// 不需要高度信息
            criteria.setBearingRequired(false);// 不需要方位信息
            criteria.setCostAllowed(false);// 不允许产生资费
            criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗状态

            // The true flag limits the choice to enabled providers, so null here means no enabled
            // provider was found.
            String locationProvider = locationManager.getBestProvider(criteria, true);
            Log.i(TAG, "Location Provider is " + locationProvider);
            // 根据给定的信息，获取最符合条件的provider

            if (null == locationProvider) {
                callback.onFailed(-1, "Provider is null");
                return;
            }

            // This fails only when both fine and coarse permissions are denied, so either one is
            // enough to go on. The check uses the app-wide context, not the context passed in.
            if (ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(GlobalApp.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                callback.onFailed(-1, "permission not granted");
                return;
            }
            location = locationManager.getLastKnownLocation(locationProvider);
            if (location == null) {
                // NETWORK_PROVIDER is tried whenever the chosen provider has no cached location,
                // even if it is the same provider just queried.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    callback.onFailed(-1, "location is null");
                    return;
                }
            }
            // Six decimals with a dot separator in any locale, in
            // longitude-then-latitude order, e.g. "116.397128,39.916527".
            NumberFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
            String locationStr = df.format(location.getLongitude()) + "," + df.format(location.getLatitude());
            // The area code from the first request feeds the weather request. Errors from either
            // stage pass straight to the caller's callback with their code unchanged.
            getAreaCode(locationStr, new ImiCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    getWeatherWithAdcode(data, new ImiCallback<WeatherInfo>() {
                        @Override
                        public void onSuccess(WeatherInfo data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onFailed(int errorCode, String error) {
                            callback.onFailed(errorCode, error);
                        }
                    });
                }


                @Override
                public void onFailed(int errorCode, String error) {
                    callback.onFailed(errorCode, error);
                }
            });
        } catch (Exception e) {
            // Any exception thrown on this path is only printed, and the callback then receives
            // neither onSuccess nor onFailed.
            e.printStackTrace();
        }
    }


    /**
     * 获取天气信息
     *
     */
    public void getWeatherWithAdcode(String adcode, final ImiCallback<WeatherInfo> callback) {
        // Sends {"adcode": ...} to the real-time weather endpoint. From the reply it copies city,
        // temperature, humidity and weather into WeatherInfo's cityname, wendu, shidu and weather
        // fields.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("adcode", adcode);
        ILNetItem netItem = new ILNetItem.Builder().apiUrl("/api/app/weather/real").params(String.valueOf(jsonObject))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String data) {
                Object weatherInfoObj = ILJsonUtils.fromJson(data, Object.class);
                WeatherInfo weatherInfo = new WeatherInfo();
                // A null parse result is passed on as success with a null WeatherInfo, so callers
                // must check for null inside onSuccess.
                if (weatherInfoObj == null) {
                    callback.onSuccess(null);
                    return;
                }
                try {
                    // A missing key makes toString throw, which sends the exception message to
                    // onFailed, and any fields already filled are discarded with the object.
                    LinkedTreeMap map = (LinkedTreeMap) weatherInfoObj;
                    weatherInfo.cityname = map.get("city").toString();
                    String temperature=map.get("temperature").toString();
                    weatherInfo.wendu =temperature;
                    String humidity= map.get("humidity").toString();
                    weatherInfo.shidu = humidity;
                    weatherInfo.weather = map.get("weather").toString();
                    callback.onSuccess(weatherInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.getMessage());
                }
            }

            @Override
            public void onFailed(ILException error) {
                // The server error's info text is forwarded with code -1. Unlike in getAreaCode,
                // nothing is logged here.
                callback.onFailed(-1, error.getInfo());
            }
        });
    }
}
