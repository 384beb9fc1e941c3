/*
 * Holds a server region's name, three debug and release URL pairs (base, oa and cloud) and its
 * list of domain abbreviations as a plain mutable bean. Unlike ServerIndex it is not Parcelable
 * and has no code or abbreviation fields. Every getter returns its field as stored, so unset
 * values come back null.
 */
package com.veldevan.third_base.country;

import java.util.List;

/**
 * Description:国家信息
 */
public class ServerIndexMain {
    private String serverName;

    private BaseServerBean baseServer;

    private OaServerBean oaServer;

    /**
     * The type here is ServerIndexMain.CloudServerBean, a separate class from
     * ServerIndex.CloudServerBean with the same simple name, so the two cannot be assigned to each
     * other even though their fields match.
     */
    private CloudServerBean cloudServer;
    /**
     * 缩写集
     */
    private List<String> domainAbbreviationArray;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public BaseServerBean getBaseServer() {
        return baseServer;
    }

    public void setBaseServer(BaseServerBean baseServer) {
        this.baseServer = baseServer;
    }

    public OaServerBean getOaServer() {
        return oaServer;
    }

    public void setOaServer(OaServerBean oaServer) {
        this.oaServer = oaServer;
    }

    public CloudServerBean getCloudServer() {
        return cloudServer;
    }

    public void setCloudServer(CloudServerBean cloudServer) {
        this.cloudServer = cloudServer;
    }

    public List<String> getDomainAbbreviationArray() {
        return domainAbbreviationArray;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getDomainAbbreviationArray.
     */
    public void setDomainAbbreviationArray(List<String> domainAbbreviationArray) {
        this.domainAbbreviationArray = domainAbbreviationArray;
    }

    /**
     * The three nested beans have the same two fields and accessors but are distinct types, so a
     * base URL pair cannot be stored in the oa or cloud slot without copying it.
     */
    public static class BaseServerBean {
        private String debugUrl;
        private String releaseUrl;

        public String getDebugUrl() {
            return debugUrl;
        }

        public void setDebugUrl(String debugUrl) {
            this.debugUrl = debugUrl;
        }

        public String getReleaseUrl() {
            return releaseUrl;
        }

        public void setReleaseUrl(String releaseUrl) {
            this.releaseUrl = releaseUrl;
        }
    }

    public static class OaServerBean {
        private String debugUrl;
        private String releaseUrl;

        public String getDebugUrl() {
            return debugUrl;
        }

        public void setDebugUrl(String debugUrl) {
            this.debugUrl = debugUrl;
        }

        public String getReleaseUrl() {
            return releaseUrl;
        }

        public void setReleaseUrl(String releaseUrl) {
            this.releaseUrl = releaseUrl;
        }
    }

    public static class CloudServerBean {
        private String debugUrl;
        private String releaseUrl;

        public String getDebugUrl() {
            return debugUrl;
        }

        public void setDebugUrl(String debugUrl) {
            this.debugUrl = debugUrl;
        }

        public String getReleaseUrl() {
            return releaseUrl;
        }

        public void setReleaseUrl(String releaseUrl) {
            this.releaseUrl = releaseUrl;
        }
    }
}
