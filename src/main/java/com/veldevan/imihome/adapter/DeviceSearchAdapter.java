package com.veldevan.imihome.adapter;

import com.veldevan.imihome.bean.DeviceModelBean;

import java.util.List;

/**
 * The device models on the search page of device adding: the same rows and the same filtering
 * (name, first letter) as the add-device search, ShowDeviceSearchAdapter.
 */
public class DeviceSearchAdapter extends ShowDeviceSearchAdapter {

    public DeviceSearchAdapter(List<DeviceModelBean> datas) {
        super(datas);
    }
}
