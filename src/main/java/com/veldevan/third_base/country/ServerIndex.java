/*
 * Describes one selectable server region as a Parcelable value: a code, a display name, two pairs
 * of debug and release URLs held in nested beans, and the region's domain abbreviations. The outer
 * object writes its six fields to a Parcel in a fixed order, and both the Parcel constructor and
 * readFromParcel read them back in that same order, handing the two nested beans to their own
 * Parcelable code. Any field added or moved must change all three places, or later values are read
 * into the wrong fields.
 */
package com.veldevan.third_base.country;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description:国家信息
 */
public class ServerIndex implements Parcelable {
    /**
     * Read through getCode, which returns "" instead of null; the other getters return their
     * fields as stored.
     */
    private String code;
    private String serverName;

    /**
     * Prints every field and the nested beans through their own toString; the imiServer bean
     * prints with the label ImiServerBean.
     */
    @Override
    public String toString() {
        return "ServerIndex{" +
                "code='" + code + '\'' +
                ", serverName='" + serverName + '\'' +
                ", imiServer=" + imiServer +
                ", cloudServer=" + cloudServer +
                ", domainAbbreviationArray=" + domainAbbreviationArray +
                ", abbreviation='" + abbreviation + '\'' +
                '}';
    }

    private ILServerBean imiServer;

    private CloudServerBean cloudServer;

    /**
     * 缩写集
     */
    private List<String> domainAbbreviationArray;

    /**
     * 缩写
     */
    private String abbreviation;

    public String getCode() {
        return code == null ? "" : code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ILServerBean getImiServer() {
        return imiServer;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setImiServer(ILServerBean imiServer) {
        this.imiServer = imiServer;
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

    public void setDomainAbbreviationArray(List<String> domainAbbreviationArray) {
        this.domainAbbreviationArray = domainAbbreviationArray;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * Pair of URLs for the cloud server; it parcels debugUrl then releaseUrl, and its Parcel
     * constructor and readFromParcel read them in that order.
     */
    public static class CloudServerBean implements Parcelable {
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

        @Override
        public String toString() {
            return "CloudServerBean{" +
                    "debugUrl='" + debugUrl + '\'' +
                    ", releaseUrl='" + releaseUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.debugUrl);
            dest.writeString(this.releaseUrl);
        }

        /**
         * Refills this bean in place, reading the two strings in the same order writeToParcel
         * wrote them.
         */
        public void readFromParcel(Parcel source) {
            this.debugUrl = source.readString();
            this.releaseUrl = source.readString();
        }

        public CloudServerBean() {
        }

        public CloudServerBean(Parcel in) {
            this.debugUrl = in.readString();
            this.releaseUrl = in.readString();
        }

        /**
         * readParcelable in ServerIndex locates this field through the class name stored in the
         * parcel and uses it to rebuild the bean.
         */
        public static final Parcelable.Creator<CloudServerBean> CREATOR = new Parcelable.Creator<CloudServerBean>() {
            @Override
            public CloudServerBean createFromParcel(Parcel source) {
                return new CloudServerBean(source);
            }

            @Override
            public CloudServerBean[] newArray(int size) {
                return new CloudServerBean[size];
            }
        };
    }

    /**
     * Same layout and parcel order as CloudServerBean but a separate type, held in the imiServer
     * field.
     */
    public static class ILServerBean implements Parcelable {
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

        @Override
        public String toString() {
            return "ImiServerBean{" +
                    "debugUrl='" + debugUrl + '\'' +
                    ", releaseUrl='" + releaseUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.debugUrl);
            dest.writeString(this.releaseUrl);
        }

        public void readFromParcel(Parcel source) {
            this.debugUrl = source.readString();
            this.releaseUrl = source.readString();
        }

        public ILServerBean() {
        }

        public ILServerBean(Parcel in) {
            this.debugUrl = in.readString();
            this.releaseUrl = in.readString();
        }

        public static final Creator<ILServerBean> CREATOR = new Creator<ILServerBean>() {
            @Override
            public ILServerBean createFromParcel(Parcel source) {
                return new ILServerBean(source);
            }

            @Override
            public ILServerBean[] newArray(int size) {
                return new ILServerBean[size];
            }
        };
    }


    /**
     * These constructors leave the other fields null, so getImiServer, getCloudServer and the list
     * getter can return null, while getCode still returns "".
     */
    public ServerIndex(ILServerBean imiServer, CloudServerBean cloudServer) {
        this.imiServer = imiServer;
        this.cloudServer = cloudServer;
    }

    public ServerIndex(ILServerBean imiServer) {
        this.imiServer = imiServer;
    }

    public ServerIndex() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format: code, serverName, imiServer, cloudServer,
     * domainAbbreviationArray, abbreviation. writeParcelable stores the bean's class name with its
     * data and accepts a null bean, and writeStringList accepts a null list, so unset fields come
     * back as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.serverName);
        dest.writeParcelable(this.imiServer, flags);
        dest.writeParcelable(this.cloudServer, flags);
        dest.writeStringList(this.domainAbbreviationArray);
        dest.writeString(this.abbreviation);
    }

    /**
     * Refills an existing instance from a parcel written by writeToParcel, reading the same six
     * fields in the same order as the Parcel constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.code = source.readString();
        this.serverName = source.readString();
        // The class loader lets readParcelable find the bean class named in the parcel and that
        // class's CREATOR.
        this.imiServer = source.readParcelable(ILServerBean.class.getClassLoader());
        this.cloudServer = source.readParcelable(CloudServerBean.class.getClassLoader());
        // createStringArrayList returns a new list, or null when a null list was written.
        this.domainAbbreviationArray = source.createStringArrayList();
        this.abbreviation = source.readString();
    }

    public ServerIndex(Parcel in) {
        this.code = in.readString();
        this.serverName = in.readString();
        this.imiServer = in.readParcelable(ILServerBean.class.getClassLoader());
        this.cloudServer = in.readParcelable(CloudServerBean.class.getClassLoader());
        this.domainAbbreviationArray = in.createStringArrayList();
        this.abbreviation = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel ServerIndex values; without it,
     * reading one from a parcel fails.
     */
    public static final Parcelable.Creator<ServerIndex> CREATOR = new Parcelable.Creator<ServerIndex>() {
        @Override
        public ServerIndex createFromParcel(Parcel source) {
            return new ServerIndex(source);
        }

        @Override
        public ServerIndex[] newArray(int size) {
            return new ServerIndex[size];
        }
    };
}
