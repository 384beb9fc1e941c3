/*
 * Plain data holder for one server set: a server name, an abbreviation, a list of domain
 * abbreviations, and two nested beans that each hold a debug and a release URL. It has only
 * getters and setters with no validation, so every field stays null until set.
 * IAPPCountry.getServerIndex hands these out.
 */
package com.veldevan.comm.sdk.country;

import java.util.List;

public class ServerIndex {

		private String abbreviation;
		private String serverName;

		private ImiServerBean imiServer;
		private CloudServerBean cloudServer;

		public String getAbbreviation() {
				return abbreviation;
		}

		public void setAbbreviation(String abbreviation) {
				this.abbreviation = abbreviation;
		}

		public String getServerName() {
				return serverName;
		}

		public void setServerName(String serverName) {
				this.serverName = serverName;
		}

		public ImiServerBean getImiServer() {
				return imiServer;
		}

		public void setImiServer(ImiServerBean imiServer) {
				this.imiServer = imiServer;
		}

		public CloudServerBean getCloudServer() {
				return cloudServer;
		}

		public void setCloudServer(CloudServerBean cloudServer) {
				this.cloudServer = cloudServer;
		}

		/**
		 * The setter keeps the caller's list and the getter returns that same list, so later
		 * changes through either reference show up in both.
		 */
		private List<String> domainAbbreviationArray;

		public List<String> getDomainAbbreviationArray() {
				return domainAbbreviationArray;
		}

		public void setDomainAbbreviationArray(List<String> domainAbbreviationArray) {
				this.domainAbbreviationArray = domainAbbreviationArray;
		}

		/**
		 * ImiServerBean and CloudServerBean have the same fields but are separate types, so one
		 * cannot be passed where the other is expected.
		 */
		public static class ImiServerBean {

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
