package com.veldevan.imihome.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.comm.adapter.fuzzy.IFuzzySearchItem;
import com.veldevan.comm.iot.bean.ILModels;

/**
 * One entry of the add-device grid: a device model (modelInfosBean) or, with tag 101, the title
 * of a model group (modelTypesBean). The search box filters the models on sourceKey (the name)
 * and fuzzyKey (its first letter).
 */
public class DeviceModelBean implements IFuzzySearchItem, Parcelable {

    /**
     * Tag of a group title row.
     */
    public static final int TAG_TITLE = 101;

    private ILModels.ModelInfosBean modelInfosBean;
    private ILModels.ModelTypesBean modelTypesBean;
    private int tag;
    private String sourceKey;
    private String fuzzyKey;

    public DeviceModelBean(ILModels.ModelInfosBean modelInfosBean, ILModels.ModelTypesBean modelTypesBean) {
        this.modelInfosBean = modelInfosBean;
        this.modelTypesBean = modelTypesBean;
    }

    protected DeviceModelBean(Parcel in) {
        modelInfosBean = in.readParcelable(ILModels.ModelInfosBean.class.getClassLoader());
        modelTypesBean = in.readParcelable(ILModels.ModelTypesBean.class.getClassLoader());
        tag = in.readInt();
        sourceKey = in.readString();
        fuzzyKey = in.readString();
    }

    public static final Creator<DeviceModelBean> CREATOR = new Creator<DeviceModelBean>() {
        @Override
        public DeviceModelBean createFromParcel(Parcel in) {
            return new DeviceModelBean(in);
        }

        @Override
        public DeviceModelBean[] newArray(int size) {
            return new DeviceModelBean[size];
        }
    };

    public ILModels.ModelInfosBean getModelInfosBean() {
        return modelInfosBean;
    }

    public void setModelInfosBean(ILModels.ModelInfosBean modelInfosBean) {
        this.modelInfosBean = modelInfosBean;
    }

    public ILModels.ModelTypesBean getModelTypesBean() {
        return modelTypesBean;
    }

    public void setModelTypesBean(ILModels.ModelTypesBean modelTypesBean) {
        this.modelTypesBean = modelTypesBean;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    @Override
    public String getFuzzyKey() {
        return fuzzyKey;
    }

    public void setFuzzyKey(String fuzzyKey) {
        this.fuzzyKey = fuzzyKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(modelInfosBean, flags);
        dest.writeParcelable(modelTypesBean, flags);
        dest.writeInt(tag);
        dest.writeString(sourceKey);
        dest.writeString(fuzzyKey);
    }
}
