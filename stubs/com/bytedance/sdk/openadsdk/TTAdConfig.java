// Stand-in for Pangle's TTAdConfig (com.bytedance.sdk.openadsdk): the ad SDK's init options.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;
    private final boolean useMediation;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.useMediation = builder.useMediation;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isUseMediation() {
        return useMediation;
    }

    public static class Builder {
        private String appId;
        private boolean useMediation;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            this.useMediation = useMediation;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
