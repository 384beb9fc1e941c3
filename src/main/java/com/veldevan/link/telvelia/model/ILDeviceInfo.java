/*
 * Plain data holder for one bound device. It holds identity values (iot id, device name, product
 * key and model), product and category display data, a status code and an ownership code,
 * creation, modification and bind times, and the device's room, group, home and parent placement,
 * along with several boolean flags. Nothing is validated or derived: each getter returns the last
 * value set, except getParentIotId, which turns null into an empty string. Accessor names for some
 * booleans do not follow the usual JavaBeans pattern for their field, so code that maps properties
 * by accessor name sees names that differ from the fields.
 */
package com.veldevan.link.telvelia.model;

public class ILDeviceInfo {

    /**
     * Raw status code with no meaning assigned in this class; it defaults to 0.
     */
    private int status;
    private String deviceName;
    private String categoryKey;
    private String productImage;
    private String thingType;
    private String nodeType;
    private String productKey;
    /**
     * gmtCreate, gmtModified and bindTime are plain longs whose unit this class does not fix; all
     * default to 0.
     */
    private long gmtCreate;
    private String iotId;
    private String categoryImage;
    private long gmtModified;
    private String productModel;
    private String netType;
    private String identityAlias;
    /**
     * An int rather than a boolean, and any value is stored exactly as given.
     */
    private int owned;
    private String productName;
    private long bindTime;
    private String roomName;
    /**
     * The field is isSubset, but its accessors are isSubset() and setSubset(), so JavaBeans tools
     * see the property as "subset".
     */
    private boolean isSubset;
    private String pluginTag;
    private String nickName;
    private String plug;

    private String roomId;

    /**
     * Read by both isAli() and isIsAli() and written by both setAli and setIsAli; each pair reads
     * or writes this same field, so the two are interchangeable.
     */
    private boolean isAli;

    /**
     * Accessed through getIsCheckFirmware and setIsCheckFirmware rather than the usual is-prefixed
     * getter.
     */
    private boolean isCheckFirmware;

    /** Whether the device has a PIN lock, from the cloud's device list. */
    private boolean isSetPinCode;

    private String groupId;

    private String parentIotId;

    private String homeId;

    public String getGroupId() {
        return groupId;
    }

    public boolean getIsCheckFirmware() {
        return isCheckFirmware;
    }

    public boolean isIsAli() {
        return isAli;
    }

    public String getHomeId() {
        return homeId;
    }

    private String homeName;

    private String identityId;

    private boolean useRn;

    private boolean useLocalConnect;

    public boolean isUseLocalConnect() {
        return useLocalConnect;
    }

    public boolean isUseRn() {
        return useRn;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSubset(boolean subset) {
        isSubset = subset;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPlug(String plug) {
        this.plug = plug;
    }

    public void setAli(boolean ali) {
        isAli = ali;
    }

    public void setIsCheckFirmware(boolean checkFirmware) {
        isCheckFirmware = checkFirmware;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIsAli(boolean isAli) {
        this.isAli = isAli;
    }

    public int getStatus() {
        return status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getThingType() {
        return thingType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getIotId() {
        return iotId;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getNetType() {
        return netType;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public int getOwned() {
        return owned;
    }

    public String getProductName() {
        return productName;
    }

    public long getBindTime() {
        return bindTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isSubset() {
        return isSubset;
    }

    public boolean isSetPinCode() {
        return isSetPinCode;
    }

    public boolean isAli() {
        return isAli;
    }

    public String getPluginTag() {
        return pluginTag;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPlug() {
        return plug;
    }

    public void setUseRn(boolean useRn) {
        this.useRn = useRn;
    }

    public void setUseLocalConnect(boolean useLocalConnect) {
        this.useLocalConnect = useLocalConnect;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Although the parameter is named iotId, the setter changes only the parent id, never this
     * device's own iotId.
     */
    public void setParentIotId(String iotId) {
        parentIotId = iotId;
    }

    public String getParentIotId() {
        // Null becomes "" so callers can compare or concatenate without a null check; the stored
        // field itself stays null.
        return parentIotId == null ? "" : parentIotId;
    }
}
