/*
 * Plain holder with no logic, filled from the getBatchUploadUrl response. AudioBean has the same
 * two fields, uploadUri and uploadPath.
 */
package com.veldevan.imifeedbackmodule.net.bean;

/**
 * An upload slot from getBatchUploadUrl: the file is PUT to uploadUri, and uploadPath is the path
 * the server knows it by afterwards (what the feedback and the messages carry).
 */
public class UploadBean {

    private String uploadUri;
    private String uploadPath;

    public String getUploadUri() {
        return uploadUri;
    }

    public void setUploadUri(String uploadUri) {
        this.uploadUri = uploadUri;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    @Override
    public String toString() {
        return "UploadBean{" +
                "uploadUri='" + uploadUri + '\'' +
                ", uploadPath='" + uploadPath + '\'' +
                '}';
    }
}
