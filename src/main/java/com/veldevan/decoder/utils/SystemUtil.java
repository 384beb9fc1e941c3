/*
 * Static queries for device details: the release version, model and brand from Build, the
 * available and default locales, a hardware name from /proc/cpuinfo, and the GL renderer string.
 */
package com.veldevan.decoder.utils;

import android.opengl.GLES20;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 系统信息
 **
 */
public class SystemUtil {


    /**
     * 获取系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static Locale[] getSystemLanguageList() {

        return Locale.getAvailableLocales();

    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the text after the first colon on the first line containing "Hardware", without
     * trimming, so "Hardware\t: X" gives " X". It returns null if no line matches or reading
     * fails.
     */
    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text = "";
            while ((text = br.readLine()) != null) {
                if (text.contains("Hardware")) {
                    return text.split(":")[1];
                }
            }
        } catch (IOException e) {
        } finally {
            // 关闭文件流
            try {
                // Closing the FileReader first also closes it under the BufferedReader, whose
                // later close then has nothing left to release.
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {

            }
        }
        return null;
    }


    /**
     * 获取GPU渲染器名称
     */
    public static String getGPUVendor() {
        // glGetString needs a current GL context on the calling thread, so this is meant to run on
        // a rendering thread.
        return GLES20.glGetString(GLES20.GL_RENDERER);
    }


}
