/*
 * Carries one share notice as the platform returns it: who started the share (initiator alias and
 * identity id), who receives it (receiver alias and identity id), what is shared (target id and
 * type, product name and image), and its status and times. Every field is plain storage, so the
 * class checks and converts nothing, and toString prints every field.
 */
package com.veldevan.iotplan.telvelia.iot.bean;

/**
 * One entry of the IoT platform's share notice list (/uc/getShareNoticeList).
 */
public class AlShareInfoBean {

    private String recordId;
    private String batchId;
    private String targetId;
    private String targetType;
    private String productName;
    private String productImage;
    private String initiatorAlias;
    private String initiatorIdentityId;
    private String receiverAlias;
    private String receiverIdentityId;
    /**
     * status and isReceiver stay raw ints; nothing here maps them to meanings, and a value never
     * set reads as 0.
     */
    private int status;
    private int isReceiver;
    /**
     * gmtCreate and gmtModified are raw longs; no unit or time zone is applied here, and 0 means
     * the value was never set.
     */
    private long gmtCreate;
    private long gmtModified;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getInitiatorAlias() {
        return initiatorAlias;
    }

    public void setInitiatorAlias(String initiatorAlias) {
        this.initiatorAlias = initiatorAlias;
    }

    public String getInitiatorIdentityId() {
        return initiatorIdentityId;
    }

    public void setInitiatorIdentityId(String initiatorIdentityId) {
        this.initiatorIdentityId = initiatorIdentityId;
    }

    public String getReceiverAlias() {
        return receiverAlias;
    }

    public void setReceiverAlias(String receiverAlias) {
        this.receiverAlias = receiverAlias;
    }

    public String getReceiverIdentityId() {
        return receiverIdentityId;
    }

    public void setReceiverIdentityId(String receiverIdentityId) {
        this.receiverIdentityId = receiverIdentityId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsReceiver() {
        return isReceiver;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null strings print as the word null and nothing is
        // escaped. Identity ids and aliases of both sides appear in full wherever this is logged.
        return "AlShareInfoBean{" + "recordId=" + recordId + ", batchId=" + batchId + ", targetId=" + targetId + ", targetType=" + targetType + ", productName=" + productName + ", productImage=" + productImage + ", initiatorAlias=" + initiatorAlias + ", initiatorIdentityId=" + initiatorIdentityId + ", receiverAlias=" + receiverAlias + ", receiverIdentityId=" + receiverIdentityId + ", status=" + status + ", isReceiver=" + isReceiver + ", gmtCreate=" + gmtCreate + ", gmtModified=" + gmtModified + "}";
    }
}
