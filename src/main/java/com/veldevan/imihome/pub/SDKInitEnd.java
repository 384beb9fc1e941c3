/*
 * Initialises the statistics and event-reporting stack when the app starts in its main process,
 * and provides hex, gzip-plus-Base64 and MD5 string helpers. onInit loads the country list and the
 * central data, then calls initLogReport. initLogReport builds an upload filter, a supplier of
 * common parameters, and a monitor listener. The filter reads back the static strategy it is
 * stored in. The listener turns click events into click logs and pairs each activity resume with
 * its pause to log time spent. Every raw monitor event is also added to
 * PlaybackHelper.mPlaybackEvents, which onDestroy clears.
 */
package com.veldevan.imihome.pub;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.imihome.pub.dotratio.UserUploadManager;
import com.veldevan.independent.iot.api.req.ServerUtils;
import com.veldevan.independent.iot.api.req.compatible.CentralHelper;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.kt.jni.IMIJniRepository;
import com.veldevan.rn.ILRnKit;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ActivityUtils;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.StatisticsConfig;
import com.telvelia.statistics.main.StatisticsSDK;
import com.telvelia.statistics.main.statistics.DefaultPrintCacheStrategy;
import com.telvelia.statistics.main.statistics.EventInitHelper;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.telvelia.statistics.playback.PlaybackHelper;
import com.telvelia.statistics.playback.model.EventInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class SDKInitEnd implements IBaseSdk {

    private static final String TAG = SDKInitEnd.class.getSimpleName();

    /**
     * Assigned in initLogReport and read by that strategy's own filter lambda, so it must be set
     * before the strategy evaluates any event.
     */
    @SuppressLint("StaticFieldLeak")
    private static DefaultPrintCacheStrategy mIPrintCacheStrategy;

    /**
     * Separator placed between the window and the view identifier in click key names.
     */
    private static final String ADD_TAG = "_^_";

    /**
     * Each byte becomes two lowercase hex digits through %02x, so the output is twice the input
     * length; a byte of -1 gives "ff".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();

        for (byte b : bytes) {
            stringBuilder.append(String.format("%02x", b));
        }

        return stringBuilder.toString();
    }

    /**
     * A null or empty input is returned unchanged. Otherwise the default-charset bytes are gzipped
     * and Base64-encoded with DEFAULT flags, which adds line breaks to long output.
     */
    public static String compress(String str) {

        if (str == null || str.length() == 0) {
            return str;

        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        GZIPOutputStream gzip = null;

        try {
            gzip = new GZIPOutputStream(out);

            gzip.write(str.getBytes());

        } catch (IOException e) {

            // A write failure is only printed, and the method still returns the Base64 of whatever
            // reached the buffer.
            e.printStackTrace();

        } finally {

            // Closing here writes the gzip trailer, so the close has to happen before out is read
            // below.
            if (gzip != null) {

                try {
                    gzip.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Returns the MD5 of the default-charset bytes as 32 hex characters. Any failure, including a
     * null argument, is rethrown as IllegalStateException.
     */
    public static String computeMD5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = digest.digest(string.getBytes());
            return bytesToHexString(digestBytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    public static void initLogReport(Application application) {

        // One map instance is reused. The supplier clears and refills it on each call and returns
        // that same object.
        final Map<String, String> params = new ConcurrentHashMap<>();
        mIPrintCacheStrategy = new DefaultPrintCacheStrategy(application.getApplicationContext(), (type, eventName, data, extras) -> {

            LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();

            boolean isLogin = IndependentHelper.getImiHostApi().isLogin();
            // When logged out, or for the ping and login-error events, the event passes straight
            // through as true. Otherwise a missing account or a user without a plan returns false.
            // An event with a non-empty model returns false while the log switch is off; for
            // example, model "x" with the switch off gives false, and an empty model gives true.
            if (isLogin && !TextUtils.equals("IMIPingServerResult", eventName) && !TextUtils.equals("IMISDKLoginError", eventName)) {
                if (loginComponent == null || loginComponent.getIMIPeople() == null) {
                    return false;
                }
                boolean userIsAddPlan = mIPrintCacheStrategy.getUserIsAddPlan(loginComponent.getIMIPeople().getImiAccount().getUserID());
                Log.d(TAG, "onInit: userIsAddPlan " + userIsAddPlan);
                String model = (String) extras.get("model");
                boolean logSwitch = UserUploadManager.getLogSwitch();
                if (!userIsAddPlan) {
                    Log.d(TAG, "initLogReport: user plan false");
                    return false;
                }
                // model !="" 不上报
                if (!TextUtils.isEmpty(model) && !logSwitch) {
                    Log.d(TAG, "initLogReport: not report log");

                    return false;
                }

                return true;
            }

            return true;
        });
        // Access key and secret from the JNI repository configure the SDK before the default event
        // setup below.
        StatisticsConfig config = new StatisticsConfig(IMIJniRepository.getStatisticsAccessKey(), IMIJniRepository.getStatisticsAccessKeySecret());
        StatisticsSDK.initConfig(config);

        int statisticsServerCode = ServerUtils.getStatisticsServerCode();
        EventInitHelper.initDefault(application,
            //公参
            () -> {
                // Clearing first keeps a uid or region from an earlier call from staying once the
                // user logs out or the country is null.
                params.clear();
                LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
                if (loginComponent != null) {
                    IMIPeople IMIPeople = loginComponent.getIMIPeople();
                    if (IMIPeople != null && IMIPeople.getImiAccount() != null) {
                        params.put("uid", IMIPeople.getImiAccount().getUserID());
                    }
                }
                String sdkLevel = ILRnKit.getSDKLevel();
                params.put("rnSdkVersion", sdkLevel);
                IoTSmart.Country country = ImiSDKManager.getInstance().getAppCountry();    //获取用户地区
                if (null != country) {
                    params.put("region", country.domainAbbreviation);
                }
                return params;
            },
            statisticsServerCode,
            mIPrintCacheStrategy
        );
        StatisticsSDK.initLogReport(application);
        StatisticsSDK.initMonitor(application);

        // Holds resume events until their matching pause. It is only touched inside this monitor
        // callback.
        LinkedList<EventInfo> activityStartTimer = new LinkedList<>();
        StatisticsSDK.startMonitor(eventData -> {
            // The raw event is kept for playback before conversion, even when conversion returns
            // null.
            PlaybackHelper.mPlaybackEvents.add(eventData);
            EventInfo eventInfo = PlaybackHelper.convertEventInfo(eventData);
            if (eventInfo == null) {
                return;
            }
            Ilog.d("StatisticsSDK", "onEvent: " + eventInfo);
            // click
            if (eventInfo.eventType == 0) {
                String vp = eventInfo.eventData.get("vp");
                String vi = eventInfo.eventData.get("vi");
                String w = eventInfo.eventData.get("w");
                String vr = eventInfo.eventData.get("vr");
                EventOption eventOption = EventOption.newBuilder().build();
                eventOption.putExtra("viewReference", vr);
                eventOption.putExtra("window", w);
                String name = w + ADD_TAG + (vi != null ? vi : vp);
                String keyName = name.replace("/", "-");
                Ilog.d(TAG, "click ->  keyName: " + keyName);
                EventLogHelper.click(keyName, eventOption);
            }

            // activity resume
            if (eventInfo.eventType == 10) {
                activityStartTimer.add(eventInfo);
            }

            // activity pause
            if (eventInfo.eventType == 11) {
                if (activityStartTimer.isEmpty()) {
                    return;
                }
                for (Iterator<EventInfo> it = activityStartTimer.iterator(); it.hasNext(); ) {
                    EventInfo next = it.next();
                    if (next.activityWeakReference.get() == eventInfo.activityWeakReference.get()) {
                        long takeTime = eventInfo.eventTime - next.eventTime;
                        String vi = eventInfo.eventData.get("an");
                        Log.d(TAG, "ACTIVITY_PAUSE: takeTime " + eventInfo);
                        EventLogHelper.userAction(vi, EventOption.getTimeOption(takeTime));
                        it.remove();
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Empties the playback list that the monitor listener fills.
        PlaybackHelper.mPlaybackEvents.clear();
    }


    @Override
    public void onInit(Context context) {
        // Nothing is initialised outside the main process. The context is then cast to
        // Application, so it must be the application object.
        if (!ActivityUtils.isMainProcess(context)) {
            return;
        }
        ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(null);
        CentralHelper.init();
        CentralHelper.load();
        CentralHelper.loadNoDefault();
        Application application = (Application) context;
        initLogReport(application);
    }


}
