/*
 * Mutable holder for the reporter's settings: a debug flag, endpoint, key pair, app id, log
 * project and logstore name. Neither constructor takes a logstore name, so both keep the default
 * until `setLogStoreName` changes it. Getters return fields as stored, except `getLogStoreName`,
 * which turns null into "".
 */
package com.telvelia.statistics.main;

import androidx.annotation.Nullable;

public class StatisticsConfig {
    @Nullable
    public boolean debuggable = false;

    @Nullable
    public String endpoint;

    @Nullable
    public String accessKeyId;

    @Nullable
    public String accessKeySecret;

    @Nullable
    public String pluginAppId;

    @Nullable
    public String pluginLogproject;

    /**
     * Default for both constructors; only `setLogStoreName` replaces it.
     */
    @Nullable
    public String logStoreName = "sls-alysls-track-base";

    /**
     * Leaves endpoint, app id and project null and `debuggable` false, so `init` would see null
     * for those settings.
     */
    public StatisticsConfig(@Nullable String accessKeyId, @Nullable String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    /**
     * Every field except `logStoreName` comes from the arguments.
     */
    public StatisticsConfig(@Nullable boolean debuggable, @Nullable String endpoint, @Nullable String accessKeyId, @Nullable String accessKeySecret,@Nullable String pluginAppId, @Nullable String pluginLogproject) {
        this.debuggable = debuggable;
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.pluginAppId = pluginAppId;
        this.pluginLogproject = pluginLogproject;
    }
    @Nullable
    public final String getAccessKeyId() {
        return this.accessKeyId;
    }

    public final void setAccessKeyId(@Nullable String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    @Nullable
    public final String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    public final void setAccessKeySecret(@Nullable String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    @Nullable
    public final boolean getDebuggable() {
        return this.debuggable;
    }

    public final void setDebuggable(@Nullable boolean debuggable) {
        this.debuggable = debuggable;
    }

    @Nullable
    public final String getEndpoint() {
        return this.endpoint;
    }

    public final void setEndpoint(@Nullable String endpoint) {
        this.endpoint = endpoint;
    }

    @Nullable
    public final String getPluginAppId() {
        return this.pluginAppId;
    }

    public final void setPluginAppId(@Nullable String pluginAppId) {
        this.pluginAppId = pluginAppId;
    }

    @Nullable
    public final String getPluginLogproject() {
        return this.pluginLogproject;
    }

    public final void setPluginLogproject(@Nullable String pluginLogproject) {
        this.pluginLogproject = pluginLogproject;
    }
    @Nullable
    public String getLogStoreName() {
        // Maps null to "", so callers of this getter never receive null. For example, after
        // `setLogStoreName(null)` this returns "".
        return logStoreName == null ? "" : logStoreName;
    }

    public void setLogStoreName(@Nullable String logStoreName) {
        this.logStoreName = logStoreName;
    }

    @Override
    public String toString() {
        // `logStoreName` is not part of this text.
        return "StatisticsConfig(debuggable=" + debuggable + ", endpoint=" + endpoint + ", accessKeyId=" + accessKeyId + ", accessKeySecret=" + accessKeySecret + ", pluginAppId=" + pluginAppId + ", pluginLogproject=" + pluginLogproject + ")";
    }
}
