package com.veldevan.imihome.adapter.scan;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles of the devices found nearby, one tile per product model with the number of devices of
 * that model.
 */
public class ScanDeviceAdapter extends ComRecyclerAdapter<ScanDeviceAdapter.ScanModelDeviceBean> {

    public ScanDeviceAdapter(Context context, List<ScanModelDeviceBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_scan_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ScanModelDeviceBean item, int position, boolean isScroll) {
        ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(item.getModel());
        TextView name = holder.getView(R.id.item_tv_device_name);
        name.setText(modelInfosBean.getModelName());
        TextView count = holder.getView(R.id.item_tv_device_count);
        int size = item.getListDevice().size();
        count.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        count.setText(String.valueOf(size));
        ImageView icon = holder.getView(R.id.item_iv_device_icon);
        ImageUtils.getInstance().display(icon, modelInfosBean.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        holder.itemView.setOnClickListener(v -> itemClick(holder, v, position));
    }

    /**
     * The devices of one model found nearby, with the first one's address and name.
     */
    public static class ScanModelDeviceBean implements Parcelable {
        private final List<DeviceInfo> listDevice;
        private final String model;
        private final String address;
        private final String deviceName;

        public ScanModelDeviceBean(List<DeviceInfo> listDevice, String model, String address, String deviceName) {
            this.listDevice = listDevice == null ? new ArrayList<>() : listDevice;
            this.model = model;
            this.address = address;
            this.deviceName = deviceName;
        }

        protected ScanModelDeviceBean(Parcel in) {
            listDevice = new ArrayList<>();
            in.readTypedList(listDevice, DeviceInfo.CREATOR);
            model = in.readString();
            address = in.readString();
            deviceName = in.readString();
        }

        public List<DeviceInfo> getListDevice() {
            return listDevice;
        }

        public String getModel() {
            return model;
        }

        public String getAddress() {
            return address;
        }

        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(listDevice);
            dest.writeString(model);
            dest.writeString(address);
            dest.writeString(deviceName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ScanModelDeviceBean> CREATOR = new Creator<ScanModelDeviceBean>() {
            @Override
            public ScanModelDeviceBean createFromParcel(Parcel in) {
                return new ScanModelDeviceBean(in);
            }

            @Override
            public ScanModelDeviceBean[] newArray(int size) {
                return new ScanModelDeviceBean[size];
            }
        };

        @Override
        public String toString() {
            return "ScanModelDeviceBean{model='" + model + "', address='" + address + "', deviceName='" + deviceName
                    + "', devices=" + listDevice.size() + '}';
        }
    }
}
