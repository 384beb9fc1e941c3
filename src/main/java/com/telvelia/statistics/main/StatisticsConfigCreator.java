/*
 * Builds a StatisticsConfig from the SDK's stored key pair and marks it debuggable as asked. It
 * sets both the log project and the app id to the project name chosen by region.
 */
package com.telvelia.statistics.main;

import android.util.Log;

/**
 * Builds the report config of a server region from the key pair given to
 * {@link StatisticsSDK#initConfig}. Regions: 1 China, 2 the default (Singapore), 3 Europe,
 * 4 America; each has its own log project.
 */
public class StatisticsConfigCreator {

    private static final String TAG = "StatisticsConfigCreator";

    public static StatisticsConfig create(boolean debug, int serverRegion) {
        // The empty defaults remain when a key getter throws IllegalArgumentException; other
        // exceptions propagate.
        String key = "";
        String secret = "";
        try {
            key = StatisticsSDK.getStatisticsAccessKey();
            secret = StatisticsSDK.getStatisticsAccessKeySecret();
        } catch (IllegalArgumentException e) {
            // Without a key pair the config carries none and the reports go nowhere.
            Log.w(TAG, "create: " + e.getMessage());
        }
        StatisticsConfig config = new StatisticsConfig(key, secret);
        config.setDebuggable(debug);
        config.setPluginLogproject(projectOf(serverRegion));
        config.setPluginAppId(projectOf(serverRegion));
        return config;
    }

    /**
     * Any region other than 1, 3 or 4, including 0 and negative values, maps to the default
     * project.
     */
    static String projectOf(int serverRegion) {
        switch (serverRegion) {
            case 1:
                return "statistics-cn";
            case 3:
                return "statistics-eu";
            case 4:
                return "statistics-us";
            default:
                return "statistics-sg";
        }
    }
}
