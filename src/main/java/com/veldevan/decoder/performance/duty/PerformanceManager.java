/*
 * Process-wide holder of the application context and a preference store named "sp_performance".
 * testVideoSaveData links a hardware check to a software check and starts the request at the
 * hardware link. The write and read methods store and fetch a decoder-type string under a
 * caller-chosen key, such as a format name.
 */
package com.veldevan.decoder.performance.duty;

import android.content.Context;

import com.veldevan.decoder.utils.SharePrefHelper;

public class PerformanceManager {

    public final static String TAG = "PerformanceManager";
    public static volatile PerformanceManager instance = null;
    public Context context;
    public SharePrefHelper sharePrefHelper;
    public final static String   SP_KEY_PERFORMANCE_DECODER_TYPE = "sp_key_performance_decoder_type";
    public final static String   SP_KEY_PERFORMANCE_SYSTEM_INFO = "sp_key_performance_system_info";
    public final static String   SP_KEY_PERFORMANCE_DECODER_FORMAT = "sp_key_performance_decoder_format";


    public final static String   SYSTEM_INFO_MODEL_KEY= "model";
    public final static String   SYSTEM_INFO_CPUNAME_KEY= "cpu_name";

    public PerformanceManager(Context context) {
        // Keeping only the application context means the singleton does not hold on to an Activity
        // passed in by a caller.
        this.context = context.getApplicationContext();
        sharePrefHelper = new SharePrefHelper(this.context, "sp_performance");
    }


    /**
     * Double-checked locking on the volatile field creates a single instance; the context given on
     * later calls is ignored.
     */
    public static PerformanceManager getSingleton(Context context) {
        if (instance == null) {
            synchronized (PerformanceManager.class) {
                if (instance == null) {
                    instance = new PerformanceManager(context);
                }
            }
        }
        return instance;
    }

    public void testVideoSaveData( PerformanceListener listener ){
        PerformanceHard hard = new PerformanceHard();
        Performance soft = new PerformanceSoft();
        hard.setNexPerformance(soft);
        // Soft is the end of the chain, so a chainable soft link that falls below its threshold
        // ends the request without a callback.
        soft.setNexPerformance(null);
        hard.handleRequest(listener);
    }


    /**
     * 保存数据
     */
    public void writePerformanceData(String  format, String decoderType){
        if(sharePrefHelper != null){
            sharePrefHelper.putValue(format, decoderType);
        }
    }

    /**
     * 读取数据
     */
    public String readPerformanceData(String  format){
        if(sharePrefHelper != null){
            return sharePrefHelper.getStrValue(format);
        }
        // The constructor always assigns the helper, so this default is reached only if the public
        // field was later set to null.
        return "h264";
    }
}
