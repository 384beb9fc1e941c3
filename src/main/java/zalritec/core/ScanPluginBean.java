package zalritec.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the plugin list a scan page is started with (extra
 * {@link ScanManager#PLUGIN_NAME_LIST}): the name a plugin was registered under.
 */
public class ScanPluginBean implements Parcelable {
    public String name;

    protected ScanPluginBean(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanPluginBean> CREATOR = new Creator<ScanPluginBean>() {
        @Override
        public ScanPluginBean createFromParcel(Parcel in) {
            return new ScanPluginBean(in);
        }

        @Override
        public ScanPluginBean[] newArray(int size) {
            return new ScanPluginBean[size];
        }
    };

    @Override
    public String toString() {
        return "ScanPluginBean{name='" + name + "'}";
    }
}
