package com.veldevan.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadSoUtil {
    private static final String TAG = "LoadSoUtil";

    public static void loadSo(ILoadSo loadSo) {
        loadSo(loadSo, null);
    }

    /**
     * A null name array falls back to the built-in library list; a non-null array, even an empty
     * one, replaces it entirely.
     */
    public static void loadSo(ILoadSo loadSo, String[] name) {
        String[] libNameArr = (name == null ? new String[]
                {"imiffmpeg", "ImiVideoDecoder", "IOTCAPIs", "RDTAPIs", "AVAPIs", "ImiVideoSynthesis", "mi_decoder", "sodium"
                } : name);
        List<String> libNameList = new ArrayList<>();
        libNameList.addAll(Arrays.asList(libNameArr));

        String libName = "";
        //通过版本进行加载
        int sdkInt = Build.VERSION.SDK_INT;
        Log.d(TAG, "loadSo:SDK_INT " + sdkInt);
        // On SDK 23 and below one extra library is appended after the base list, so it loads last.
        if (sdkInt <= Build.VERSION_CODES.M) {
            try {
                libName = "video_surface_decode_core6_0";
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(libName)) {
            libNameList.add(libName);
        }

        // Each library is tried independently; a failure is printed and the loop moves on to the
        // next name.
        for (int i = 0; i < libNameList.size(); i++) {
            try {
                String libNameTemp = libNameList.get(i);
                if (loadSo != null) {
                    loadSo.loadSo(libNameTemp);
                } else {
                    System.loadLibrary(libNameTemp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
