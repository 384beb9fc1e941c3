/*
 * Holds the product-model catalogue that Gson fills from the "modelInfos" and "modelTypes" JSON
 * keys. The catalogue is a map from a group key to lists of ModelInfosBean, plus a list of
 * ModelTypesBean. Lookups by name or by product key walk every group in the map's key order and
 * return the first match, or a new empty bean rather than null. initAllList flattens all groups
 * into mAllModelsList, which getModelsList() then serves, so it has to run after the map is set
 * and before the flat list is read. Both nested beans are Parcelable so a model can be passed
 * between Android components, and each writes and reads its fields in one fixed order.
 */
package com.veldevan.comm.iot.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.veldevan.common.iot.model.enums.ILLinkType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ILModels {

    @SerializedName("modelInfos")
    private Map<String, List<ModelInfosBean>> mModelInfos = Collections.emptyMap();

    @SerializedName("modelTypes")
    private List<ModelTypesBean> mModelTypes = Collections.emptyList();

    /**
     * Flat copy of every group, filled only by initAllList. It is empty until that call, and a
     * second call appends every bean again, so each bean then appears twice.
     */
    private final List<ILModels.ModelInfosBean> mAllModelsList = new ArrayList<>();

    /**
     * 根据名称获取model信息
     *
     * @param name
     * @return
     */
    public ModelInfosBean getInfoForName(String name) {
        // Returns a new empty bean, never null, when the map is null or no name matches. On such a
        // bean getName() and getProductKey() give "" and the int fields give 0.
        Map<String, List<ModelInfosBean>> mModelMaps = getModelInfos();
        if (mModelMaps == null) {
            return new ModelInfosBean();
        }

        Set<String> keys = mModelMaps.keySet();
        // Groups are visited in the map's key order, so when two groups hold a bean with the same
        // name, the group reached first wins.
        for (String key : keys) {
            List<ModelInfosBean> levelList = getModelsList(key);//1级列表内容
            for (ModelInfosBean bean : levelList) {
                // Both sides are trimmed, so a stored name "Lock " matches the argument " Lock".
                // getName() never returns null, so an unnamed bean compares as "", but the name
                // argument must not be null because it is trimmed.
                if (TextUtils.equals(bean.getName().trim(), name.trim())) {
                    return bean;
                }
            }
        }

        return new ModelInfosBean();
    }


    /**
     * Finds the first bean whose raw productKey equals model exactly, with no trimming, searching
     * groups in map key order. TextUtils.equals treats two nulls as equal, so a null model matches
     * the first bean that has no productKey. When nothing matches, or the map is null, it returns
     * a new empty bean.
     */
    public ModelInfosBean getModel(String model) {
        Map<String, List<ModelInfosBean>> mModelMaps = getModelInfos();
        if (mModelMaps == null) {
            return new ModelInfosBean();
        }

        Set<String> keys = mModelMaps.keySet();
        for (String key : keys) {
            List<ModelInfosBean> levelList = getModelsList(key);//1级列表内容
            for (ModelInfosBean bean : levelList) {
                if (TextUtils.equals(bean.getModel(), model)) {
                    return bean;
                }
            }
        }

        return new ModelInfosBean();
    }


    /**
     * One product model as delivered in the catalogue JSON, with Gson filling the private fields
     * by name. Some fields have two getters that treat null differently. getName and getModelName
     * both read name, and getModel and getProductKey both read productKey, but only getName and
     * getProductKey turn null into "".
     */
    public static class ModelInfosBean implements Parcelable {

        /**
         * bluetoothImg :
         * bottomBindingText :
         * categoryId : 2
         * connectMethod : BLE
         * groupingId : 1
         * id : 0
         * isDelete : 0
         * isRelease : 1
         * isUseRn : 2
         * name : 门锁
         * productKey : cn085uh
         * qrImg :
         * qrOperateImg :
         * qrResetImg :
         * wifiImg :
         * topBindingText :
         */

        private String bluetoothImg;//配网绑定
        private String bottomBindingText;//配网底下文字说明
        private int categoryId;//ios显示列表
        private int groupingId;//安卓列表显示id
        private int id;
        private int isDelete;
        private int isRelease;
        private int isUseRn;
        /** 1 when the phone talks to this model over the local network only (not parcelled). */
        private int isLocalConnect;
        private String name;
        private String productImg;
        private String productKey;
        private String qrImg;
        private String qrResetImg;
        private String qrOperateImg;
        private String wifiImg;//wifi名称输入界面
        private String topBindingText;//wifi名称输入界面文字说明
        private int isSupportQrCode;//是否支持二维码
        private int isSupport5g;
        private int isGateway;//是否是网关类型
        private int isChildProduct;//1为子产品上线，直接进入白名单绑定流程
        private List<String> connectMethodArray;//连接方式
        private List<String> childPkArray;//子产品pk列表
        /**
         * Cache written by getLinkType. It starts as BC and keeps whatever getLinkType last
         * stored, because the empty-array branch returns BC without writing here.
         */
        private ILLinkType mLinkType=ILLinkType.BC;

        /**
         * Parcelled and printed only. getLinkType derives the link type from connectMethodArray,
         * not from this field.
         */
        private String connectMethod;//兼容Android ios(BLE)
        public ILLinkType a1B1tBn2Sd2LinkType = ILLinkType.WN;

        /**
         * Null until setCurLinkType is called. Until then getCurLinkType falls back to the type
         * that getLinkType derives.
         */
        private ILLinkType mCurLinkType;//当前选中的配网方式


        public String getBluetoothImg() {
            return bluetoothImg;
        }

        public String getBottomBindingText() {
            return bottomBindingText;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public @NonNull
        List<String> getChildPkArray() {
            // A null list yields a fresh empty list on each call. Adding to that list does not
            // change the bean; only setChildPkArray stores a list.
            return childPkArray == null ? new ArrayList<>() : childPkArray;
        }

        public List<String> getConnectMethodArray() {
            // Same null handling as getChildPkArray: a new empty list is returned each time and is
            // not kept.
            return connectMethodArray == null ? new ArrayList<>() : connectMethodArray;
        }

        public ILLinkType getCurLinkType() {
            return mCurLinkType==null?getLinkType(): mCurLinkType;
        }

        public int getGroupingId() {
            return groupingId;
        }

        public int getId() {
            return id;
        }

        public boolean getIsChildProduct() {
            // Only the value 1 counts as a child product. 0, 2 or any other value gives false.
            return isChildProduct == 1;
        }

        public int getIsDelete() {
            return isDelete;
        }
        /**
         * No setter exists. The value comes from JSON parsing or from the Parcel constructor,
         * which reads it last.
         */
        private int isLock;
        public int getIsLock() {
            return isLock;
        }
        public int getIsRelease() {
            return isRelease;
        }

        public int getIsSupport5g() {
            return isSupport5g;
        }

        public int getIsSupportQrCode() {
            return isSupportQrCode;
        }

        public int getIsLocalConnect() {
            return isLocalConnect;
        }

        public void setIsLocalConnect(int isLocalConnect) {
            this.isLocalConnect = isLocalConnect;
        }

        public int getIsUseRn() {
            return isUseRn;
        }

        /**
         * Only the first entry of connectMethodArray counts. A null or empty array gives BC. A name
         * that is not an ILLinkType constant gives AP_PAIR_BIND for "IMI_AP_PAIR_BIND" and BLE_1
         * for anything else.
         */
        public ILLinkType getLinkType() {
            if (connectMethodArray != null && !connectMethodArray.isEmpty()) {
                String connectMethod = connectMethodArray.get(0);
                try {
                    // valueOf needs the exact constant name, case included. For example, "BLE_1"
                    // resolves directly, while "ble" fails and reaches BLE_1 through the catch
                    // below.
                    mLinkType = ILLinkType.valueOf(connectMethod);
                } catch (IllegalArgumentException ex) {
                    if("IMI_AP_PAIR_BIND".equals(connectMethod))
                    {
                        mLinkType = ILLinkType.AP_PAIR_BIND;
                    }
                    else
                    {
                        mLinkType = ILLinkType.BLE_1;
                    }
                    ex.printStackTrace();
                }
            } else {
                return ILLinkType.BC;
            }
            return mLinkType;
        }

        /**
         * Returns productKey unchanged, null included. getModel(String) compares against this raw
         * value, whereas getProductKey gives "" for null.
         */
        public String getModel() {
            return productKey;
        }

        public String getModelIcon() {
            return productImg;
        }

        public String getModelName() {
            return name;
        }

        public String getName() {
            // Null becomes "", so getInfoForName can call trim on it safely, while getModelName
            // returns the raw field.
            return name == null ? "" : name;
        }

        public String getProductImg() {
            return productImg == null ? "" : productImg;
        }

        public String getProductKey() {
            return productKey == null ? "" : productKey;
        }

        public String getQrImg() {
            return qrImg;
        }

        public String getQrOperateImg() {
            return qrOperateImg;
        }

        public String getQrResetImg() {
            return qrResetImg;
        }

        public String getTopBindingText() {
            return topBindingText;
        }

        public String getWifiImg() {
            return wifiImg;
        }

        public boolean isSubDeviceIPC031() {
            // True only for one fixed product key, compared against the raw productKey. A bean
            // with no key gives false.
            return TextUtils.equals(getModel(), "a1MZkl613tF");
        }

        public void setBluetoothImg(String bluetoothImg) {
            this.bluetoothImg = bluetoothImg;
        }

        public void setBottomBindingText(String bottomBindingText) {
            this.bottomBindingText = bottomBindingText;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setChildPkArray(List<String> childPkArray) {
            this.childPkArray = childPkArray;
        }


        public void setConnectMethodArray(List<String> connectMethodArray) {
            this.connectMethodArray = connectMethodArray;
        }

        public void setCurLinkType(ILLinkType curLinkType) {
            mCurLinkType = curLinkType;
        }

        public void setGroupingId(int groupingId) {
            this.groupingId = groupingId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public void setIsRelease(int isRelease) {
            this.isRelease = isRelease;
        }

        public void setIsSupport5g(int isSupport5g) {
            this.isSupport5g = isSupport5g;
        }

        public void setIsSupportQrCode(int isSupportQrCode) {
            this.isSupportQrCode = isSupportQrCode;
        }

        public void setIsUseRn(int isUseRn) {
            this.isUseRn = isUseRn;
        }

        /**
         * setModel and setProductKey both write productKey, and setModelName and setName both
         * write name, so whichever is called last wins.
         */
        public void setModel(String model) {
            this.productKey = model;
        }

        /**
         * Writes productImg, the same field that setProductImg writes and that getModelIcon and
         * getProductImg read.
         */
        public void setModelIcon(String modelIcon) {
            this.productImg = modelIcon;
        }

        public void setModelName(String modelName) {
            this.name = modelName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductImg(String productImg) {
            this.productImg = productImg;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public void setQrImg(String qrImg) {
            this.qrImg = qrImg;
        }

        public void setQrOperateImg(String qrOperateImg) {
            this.qrOperateImg = qrOperateImg;
        }

        public void setQrResetImg(String qrResetImg) {
            this.qrResetImg = qrResetImg;
        }

        public void setTopBindingText(String topBindingText) {
            this.topBindingText = topBindingText;
        }

        public void setWifiImg(String wifiImg) {
            this.wifiImg = wifiImg;
        }

        @Override
        public String toString() {
            return "ModelInfosBean{" +
                    "bluetoothImg='" + bluetoothImg + '\'' +
                    ", bottomBindingText='" + bottomBindingText + '\'' +
                    ", categoryId=" + categoryId +
                    ", groupingId=" + groupingId +
                    ", id=" + id +
                    ", isDelete=" + isDelete +
                    ", isRelease=" + isRelease +
                    ", isUseRn=" + isUseRn +
                    ", name='" + name + '\'' +
                    ", productImg='" + productImg + '\'' +
                    ", productKey='" + productKey + '\'' +
                    ", qrImg='" + qrImg + '\'' +
                    ", qrResetImg='" + qrResetImg + '\'' +
                    ", qrOperateImg='" + qrOperateImg + '\'' +
                    ", wifiImg='" + wifiImg + '\'' +
                    ", topBindingText='" + topBindingText + '\'' +
                    ", isSupportQrCode='" + isSupportQrCode + '\'' +
                    ", isSupport5g=" + isSupport5g +
                    ", isGateway=" + isGateway +
                    ", mLinkType=" + mLinkType +
                    ", isChildProduct='" + isChildProduct + '\'' +
                    ", connectMethodArray=" + connectMethodArray +
                    ", childPkArray=" + childPkArray +
                    ", connectMethod='" + connectMethod + '\'' +
                    ", a1B1tBn2Sd2LinkType=" + a1B1tBn2Sd2LinkType +
                    ", mCurLinkType=" + mCurLinkType +
                    '}';
        }


        /**
         * No file descriptors are written into the parcel, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match the Parcel constructor exactly. mLinkType, mCurLinkType and
         * a1B1tBn2Sd2LinkType are not written, so a copied bean gets their defaults.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.bluetoothImg);
            dest.writeString(this.bottomBindingText);
            dest.writeInt(this.categoryId);
            dest.writeInt(this.groupingId);
            dest.writeInt(this.id);
            dest.writeInt(this.isDelete);
            dest.writeInt(this.isRelease);
            dest.writeInt(this.isUseRn);
            dest.writeString(this.name);
            dest.writeString(this.productImg);
            dest.writeString(this.productKey);
            dest.writeString(this.qrImg);
            dest.writeString(this.qrResetImg);
            dest.writeString(this.qrOperateImg);
            dest.writeString(this.wifiImg);
            dest.writeString(this.topBindingText);
            dest.writeInt(this.isSupportQrCode);
            dest.writeInt(this.isSupport5g);
            dest.writeInt(this.isGateway);
            dest.writeInt(this.isChildProduct);
            // writeStringList accepts a null list, and createStringArrayList in the Parcel
            // constructor reads it back as null. The getters then turn that null into an empty
            // list.
            dest.writeStringList(this.connectMethodArray);
            dest.writeStringList(this.childPkArray);
            dest.writeString(this.connectMethod);
            // isLock is written last here and read last in the Parcel constructor, so a new field
            // must go in at the same position on both sides.
            dest.writeInt(this.isLock);
        }

        /**
         * Used by getInfoForName and getModel for their not-found results. Every field starts at
         * null, 0 or its declared default.
         */
        public ModelInfosBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes. Swapping two reads of the same type
         * would silently put values into the wrong fields, and a type mismatch shifts every later
         * read.
         */
        protected ModelInfosBean(Parcel in) {
            this.bluetoothImg = in.readString();
            this.bottomBindingText = in.readString();
            this.categoryId = in.readInt();
            this.groupingId = in.readInt();
            this.id = in.readInt();
            this.isDelete = in.readInt();
            this.isRelease = in.readInt();
            this.isUseRn = in.readInt();
            this.name = in.readString();
            this.productImg = in.readString();
            this.productKey = in.readString();
            this.qrImg = in.readString();
            this.qrResetImg = in.readString();
            this.qrOperateImg = in.readString();
            this.wifiImg = in.readString();
            this.topBindingText = in.readString();
            this.isSupportQrCode = in.readInt();
            this.isSupport5g = in.readInt();
            this.isGateway = in.readInt();
            this.isChildProduct = in.readInt();
            this.connectMethodArray = in.createStringArrayList();
            this.childPkArray = in.createStringArrayList();
            this.connectMethod = in.readString();
            this.isLock = in.readInt();
        }

        /**
         * Parcel uses this to rebuild a bean from its data and to create typed arrays of beans.
         */
        public static final Creator<ModelInfosBean> CREATOR = new Creator<ModelInfosBean>() {
            @Override
            public ModelInfosBean createFromParcel(Parcel source) {
                return new ModelInfosBean(source);
            }

            @Override
            public ModelInfosBean[] newArray(int size) {
                return new ModelInfosBean[size];
            }
        };
    }

    /**
     * Category entry from the "modelTypes" JSON list: a categoryId with a display name, plus a
     * groupingId.
     */
    public static class ModelTypesBean implements Parcelable {
        /**
         * categoryId : 1
         * modelName : 路由器
         */

        private int categoryId;
        private int groupingId;
        /**
         * Gson reads the JSON key "modelName" into this m-prefixed field.
         */
        @SerializedName("modelName")
        private String mModelName;


        public int getCategoryId() {
            return categoryId;
        }

        public int getGroupingId() {
            return groupingId;
        }

        public String getModelName() {
            return mModelName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setGroupingId(int groupingId) {
            this.groupingId = groupingId;
        }

        public void setModelName(String modelName) {
            mModelName = modelName;
        }

        @Override
        public String toString() {
            return "ModelTypesBean{" +
                    "categoryId=" + categoryId +
                    ", mModelName='" + mModelName + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.categoryId);
            dest.writeString(this.mModelName);
        }

        public ModelTypesBean() {
        }

        protected ModelTypesBean(Parcel in) {
            this.categoryId = in.readInt();
            this.mModelName = in.readString();
        }

        public static final Creator<ModelTypesBean> CREATOR = new Creator<ModelTypesBean>() {
            @Override
            public ModelTypesBean createFromParcel(Parcel source) {
                return new ModelTypesBean(source);
            }

            @Override
            public ModelTypesBean[] newArray(int size) {
                return new ModelTypesBean[size];
            }
        };
    }

    /**
     * Appends every group's list to mAllModelsList in key order without clearing it first, so it
     * must run only once per loaded catalogue. getModelInfos() must be non-null and every group
     * list must be non-null here.
     */
    public void initAllList() {
        Set<String> keys = getModelInfos().keySet();
        for (String key : keys) {
            List<ILModels.ModelInfosBean> levelList = getModelsList(key);//1级列表内容
            mAllModelsList.addAll(levelList);
        }
    }

    public Map<String, List<ModelInfosBean>> getModelInfos() {
        return mModelInfos;
    }

    public void setModelInfos(Map<String, List<ModelInfosBean>> modelInfos) {
        mModelInfos = modelInfos;
    }

    public List<ModelTypesBean> getModelTypes() {
        return mModelTypes;
    }

    public void setModelTypes(List<ModelTypesBean> modelTypes) {
        mModelTypes = modelTypes;
    }

    /**
     * Returns the list stored in the map itself, or null when the key is absent. Changing the
     * returned list changes the catalogue.
     */
    public List<ModelInfosBean> getModelsList(String key) {
        return getModelInfos().get(key);
    }

    /**
     * Serves the flat list built by initAllList, returned directly rather than copied. It is empty
     * until initAllList runs.
     */
    public List<ModelInfosBean> getModelsList() {
        return mAllModelsList == null ? new ArrayList<>() : mAllModelsList;
    }




}
