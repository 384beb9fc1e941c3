/*
 * Plain data holder for a server set with three endpoint groups, oa, base and cloud, each a bean
 * holding a debug and a release URL, plus a server name and a list of domain abbreviations. Unlike
 * ServerIndex it has no abbreviation field. It holds no logic, only getters and setters.
 */
package com.veldevan.comm.sdk.country;

import java.util.List;

public class ServerIndexMain {


		/**
		 * There is no constructor setting these, so each field is null until its setter runs.
		 */
		private String serverName;
		private OaServerBean oaServer;
		private BaseServerBean baseServer;
		private CloudServerBean cloudServer;

		public String getServerName() {
				return serverName;
		}

		public void setServerName(String serverName) {
				this.serverName = serverName;
		}

		public OaServerBean getOaServer() {
				return oaServer;
		}

		public void setOaServer(OaServerBean oaServer) {
				this.oaServer = oaServer;
		}

		public BaseServerBean getBaseServer() {
				return baseServer;
		}

		public void setBaseServer(BaseServerBean baseServer) {
				this.baseServer = baseServer;
		}

		public CloudServerBean getCloudServer() {
				return cloudServer;
		}

		public void setCloudServer(CloudServerBean cloudServer) {
				this.cloudServer = cloudServer;
		}

		/**
		 * Stored by reference: the setter keeps the caller's list and the getter returns it, so
		 * changes through either side are shared.
		 */
		private List<String> domainAbbreviationArray;

		public List<String> getDomainAbbreviationArray() {
				return domainAbbreviationArray;
		}

		public void setDomainAbbreviationArray(List<String> domainAbbreviationArray) {
				this.domainAbbreviationArray = domainAbbreviationArray;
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

		/**
		 * This CloudServerBean is nested in ServerIndexMain and is a different type from
		 * ServerIndex.CloudServerBean despite identical fields, so values must be copied field by
		 * field to move between them.
		 */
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
