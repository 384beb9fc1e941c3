/*
 * Holds a catalog of device models, read by Gson from "modelInfos" (lists of models grouped under
 * string keys) and "modelTypes", and answers lookups over it. getModel and getInfoForName scan
 * every group in map order and return the first match. When nothing matches they return a fresh
 * empty ModelInfosBean, so callers get an object rather than null. initAllList flattens all groups
 * into mAllModelsList, and getModelsList() reads that list back, so initAllList must run after the
 * map is filled. Both bean types are Parcelable, so they can be passed between Android components.
 */
package com.veldevan.independent.bean.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldevan.independent.iot.ICommLinkManger;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMIModels {
  public void setModelInfos(Map<String, List<ModelInfosBean>> ModelInfos) {
    this.mModelInfos = ModelInfos;
  }

  public void setModelTypes(List<ModelTypesBean> ModelTypes) {
    this.mModelTypes = ModelTypes;
  }

  /**
   * Starts as an immutable empty map, so lookups on a catalog that was never loaded find no keys
   * and fall through to an empty bean.
   */
  @SerializedName("modelInfos")
  private Map<String, List<ModelInfosBean>> mModelInfos = Collections.emptyMap();
  @SerializedName("modelTypes")
  private List<ModelTypesBean> mModelTypes = Collections.emptyList();

  public Map<String, List<ModelInfosBean>> getModelInfos() {
    return mModelInfos;
  }

  public List<ModelTypesBean> getModelTypes() {
    return mModelTypes;
  }

  /**
   * Appends every group's models to mAllModelsList in key order. Nothing clears the list first, so
   * each call adds the whole catalog again. A group whose list is null makes addAll throw.
   */
  public void initAllList() {
    Set<String> keys = getModelInfos().keySet();
    for (String key : keys) {
      List<ModelInfosBean> modelsList = getModelsList(key);
      mAllModelsList.addAll(modelsList);
    }
  }

  /**
   * Filled only by initAllList. It stays empty until that runs.
   */
  private List<ModelInfosBean> mAllModelsList = new ArrayList<>();

  public List<ModelInfosBean> getModelsList() {
    if (mAllModelsList == null) {
      return new ArrayList<>();
    }
    return mAllModelsList;
  }

  /**
   * Returns null for a key the map does not hold. The loops here only pass keys taken from the
   * map's own keySet.
   */
  public List<ModelInfosBean> getModelsList(String key) {
    return getModelInfos().get(key);
  }

  /**
   * Matches on productKey using TextUtils.equals, which accepts nulls. A null argument therefore
   * matches the first bean whose productKey is null.
   */
  public ModelInfosBean getModel(String model) {
    Map<String, List<ModelInfosBean>> modelInfos = getModelInfos();
    if (modelInfos == null) {
      return new ModelInfosBean();
    }
    Set<String> keySet = modelInfos.keySet();
    for (String key : keySet) {
      List<ModelInfosBean> modelsList = getModelsList(key);
      for (ModelInfosBean infosBean : modelsList) {

        if (TextUtils.equals(infosBean.getModel(), model)) {
          return infosBean;
        }
      }
    }

    return new ModelInfosBean();
  }

  /**
   * Both sides are trimmed before comparing, so "  Lamp " finds a bean named "Lamp". getName turns
   * a null name into "", but a null argument throws on trim.
   */
  public ModelInfosBean getInfoForName(String name) {
    Map<String, List<ModelInfosBean>> modelInfos = getModelInfos();
    if (modelInfos == null) {
      return new ModelInfosBean();
    }
    Set<String> keySet = modelInfos.keySet();
    for (String key : keySet) {
      List<ModelInfosBean> modelsList = getModelsList(key);
      for (ModelInfosBean infosBean : modelsList) {

        if (TextUtils.equals(infosBean.getName().trim(), name.trim())) {
          return infosBean;
        }
      }
    }

    return new ModelInfosBean();
  }

  /**
   * Only categoryId and mModelName go into the parcel, so a copy rebuilt from a parcel has
   * groupingId 0.
   */
  public static class ModelTypesBean implements Parcelable {
    public void setCategoryId(int categoryId) {
      this.categoryId = categoryId;
    }

    public void setModelName(String mModelName) {
      this.mModelName = mModelName;
    }

    private int groupingId;
    private int categoryId;
    private String mModelName;

    public int getGroupingId() {
      return groupingId;
    }

    public void setGroupingId(int groupingId) {
      this.groupingId = groupingId;
    }

    public int getCategoryId() {
      return categoryId;
    }

    public String getModelName() {
      return mModelName;
    }

    @Override
    public String toString() {
      return "ModelTypesBean{" + "categoryId=" + categoryId + ", mModelName='" + mModelName + '\'' + '}';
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

    /**
     * Reads fields in the same order writeToParcel wrote them. The two methods must change
     * together.
     */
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

  public static class ModelInfosBean implements Parcelable {

    /**
     * Cached by getLinkType. It is not parceled, so a copy rebuilt from a parcel starts again at
     * BC until getLinkType runs.
     */
    private ICommLinkManger.LinkType mLinkType = ICommLinkManger.LinkType.BC;
    private String bluetoothImg;
    private String bottomBindingText;
    private int categoryId;
    private int groupingId;
    private int id;
    private int isDelete;
    private int isRelease;
    private int isUseRn;
    private String name;
    private String productImg;
    private String productKey;
    private String qrImg;
    private String qrResetImg;
    private String qrOperateImg;
    private String wifiImg;
    private String topBindingText;
    private int isSupport5g;
    private int isLock;

    /**
     * Parceled and settable, but isSubDevice does not read it.
     */
    private String subDevice = "WIFI";

    private List<String> connectMethodArray;
    private String connectMethod;
    /**
     * Not written to the parcel, so it resets to WN after unparceling.
     */
    public ICommLinkManger.LinkType a1B1tBn2Sd2LinkType = ICommLinkManger.LinkType.WN;
    /**
     * Overrides the derived link type when set. It is not parceled, so it is null after
     * unparceling.
     */
    private ICommLinkManger.LinkType mCurLinkType;

    @Override
    public String toString() {
      return "ModelInfosBean{" + "bluetoothImg='" + bluetoothImg + '\'' + ", bottomBindingText='" + bottomBindingText + '\'' + ", categoryId=" + categoryId + ", groupingId=" + groupingId + ", id=" + id + ", isDelete=" + isDelete + ", isRelease=" + isRelease + ", isUseRn=" + isUseRn + ", name='" + name + '\'' + ", productImg='" + productImg + '\'' + ", productKey='" + productKey + '\'' + ", qrImg='" + qrImg + '\'' + ", qrResetImg='" + qrResetImg + '\'' + ", qrOperateImg='" + qrOperateImg + '\'' + ", wifiImg='" + wifiImg + '\'' + ", topBindingText='" + topBindingText + '\'' + ", isSupport5g=" + isSupport5g + ", mLinkType=" + mLinkType + ", subDevice='" + subDevice + '\'' + ", connectMethodArray=" + connectMethodArray + ", connectMethod='" + connectMethod + '\'' + ", a1B1tBn2Sd2LinkType=" + a1B1tBn2Sd2LinkType + ", mCurLinkType=" + mCurLinkType + '}';
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Writes strings, ints, a string list and the lock flag in a fixed order that the Parcel
     * constructor reads back field for field. The three link-type fields are left out.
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
      dest.writeInt(this.isSupport5g);
      dest.writeString(this.subDevice);
      dest.writeStringList(this.connectMethodArray);
      dest.writeString(this.connectMethod);
      dest.writeInt(this.isLock);
    }

    public ModelInfosBean() {
    }

    /**
     * Rebuilds a bean from a parcel. Each read must match the type and position of the matching
     * write in writeToParcel, or every later field shifts.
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
      this.isSupport5g = in.readInt();
      this.subDevice = in.readString();
      this.connectMethodArray = in.createStringArrayList();
      this.connectMethod = in.readString();
      this.isLock = in.readInt();
    }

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

    /**
     * Returns a new empty list when the field is null. Adding to that result does not change the
     * bean.
     */
    public List<String> getConnectMethodArray() {
      if (connectMethodArray == null) {
        return new ArrayList<>();
      }
      return connectMethodArray;
    }

    public void setConnectMethodArray(List<String> connectMethodArray) {
      this.connectMethodArray = connectMethodArray;
    }

    /**
     * Decided only by comparing the model key (productKey) with one fixed key.
     */
    public boolean isSubDevice() {
      if (TextUtils.equals(getModel(), "a1MZkl613tF")) {
        return true;
      }
      return false;
    }

    public void setSubDevice(String subDevice) {
      this.subDevice = subDevice;
    }

    /**
     * Uses only the first entry of connectMethodArray. ["WN", "BC"] gives WN and caches it in
     * mLinkType, and a null or empty array gives BC. Enum.valueOf throws IllegalArgumentException
     * if the entry does not exactly name a LinkType constant.
     */
    public ICommLinkManger.LinkType getLinkType() {
      if (this.connectMethodArray == null || this.connectMethodArray.isEmpty()) {
        return ICommLinkManger.LinkType.BC;
      }
      mLinkType = ICommLinkManger.LinkType.valueOf(connectMethodArray.get(0));
      return mLinkType;
    }

    public void setCurLinkType(ICommLinkManger.LinkType type) {
      mCurLinkType = type;
    }

    /**
     * Prefers a type set through setCurLinkType. Otherwise it falls back to the type derived from
     * connectMethodArray.
     */
    public ICommLinkManger.LinkType getCurLinkType() {
      if (this.mCurLinkType == null) {
        return getLinkType();
      }
      return mCurLinkType;
    }

    public int getIsLock() {
      return isLock;
    }

    public int getIsSupport5g() {
      return isSupport5g;
    }

    public void setIsSupport5g(int isSupport5g) {
      this.isSupport5g = isSupport5g;
    }

    public String getBluetoothImg() {
      return bluetoothImg;
    }

    public void setBluetoothImg(String bluetoothImg) {
      this.bluetoothImg = bluetoothImg;
    }

    public String getBottomBindingText() {
      return bottomBindingText;
    }

    public void setBottomBindingText(String bottomBindingText) {
      this.bottomBindingText = bottomBindingText;
    }

    public int getCategoryId() {
      return categoryId;
    }

    public int getGroupingId() {
      return groupingId;
    }

    public void setGroupingId(int groupingId) {
      this.groupingId = groupingId;
    }

    public void setCategoryId(int categoryId) {
      this.categoryId = categoryId;
    }

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public int getIsDelete() {
      return isDelete;
    }

    public void setIsDelete(int isDelete) {
      this.isDelete = isDelete;
    }

    public int getIsRelease() {
      return isRelease;
    }

    public void setIsRelease(int isRelease) {
      this.isRelease = isRelease;
    }

    public int getIsUseRn() {
      return isUseRn;
    }

    public void setIsUseRn(int isUseRn) {
      this.isUseRn = isUseRn;
    }

    /**
     * Reads the same field as getName but can return null, while getName returns "".
     */
    public String getModelName() {
      return name;
    }

    public void setModelName(String mModelName) {
      this.name = mModelName;
    }

    /**
     * Never returns null, which is what lets getInfoForName call trim on it.
     */
    public String getName() {
      return name == null ? "" : name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getProductImg() {
      return productImg == null ? "" : productImg;
    }

    public void setProductImg(String productImg) {
      this.productImg = productImg;
    }

    /**
     * getModel reads the same field without the null-to-"" step.
     */
    public String getProductKey() {
      return productKey == null ? "" : productKey;
    }

    public void setProductKey(String productKey) {
      this.productKey = productKey;
    }

    /**
     * The same field as getProductImg, but without the null-to-"" step.
     */
    public String getModelIcon() {
      return productImg;
    }

    public void setModelIcon(String modelicon) {
      this.productImg = modelicon;
    }

    /**
     * The raw productKey, possibly null. getModel and isSubDevice match against this value.
     */
    public String getModel() {
      return productKey;
    }

    public void setModel(String model) {
      this.productKey = model;
    }

    public String getQrImg() {
      return qrImg;
    }

    public void setQrImg(String qrImg) {
      this.qrImg = qrImg;
    }

    public String getQrOperateImg() {
      return qrOperateImg;
    }

    public void setQrOperateImg(String qrOperateImg) {
      this.qrOperateImg = qrOperateImg;
    }

    public String getQrResetImg() {
      return qrResetImg;
    }

    public void setQrResetImg(String qrResetImg) {
      this.qrResetImg = qrResetImg;
    }

    public String getTopBindingText() {
      return topBindingText;
    }

    public void setTopBindingText(String topBindingText) {
      this.topBindingText = topBindingText;
    }

    public String getWifiImg() {
      return wifiImg;
    }

    public void setWifiImg(String wifiImg) {
      this.wifiImg = wifiImg;
    }
  }
}
