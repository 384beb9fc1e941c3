package com.veldevan.independent.rxdownload;

/**
 * A mutable progress record. The same instance is emitted again and again as the download
 * advances.
 */
public class RxDownloadInfo {

    /**
     * Total used when the length request fails, is not successful, or reports zero.
     */
    public static final long LENGTH_ERROR = -1;

    public String fileName;

    public String downloadUrl;

    public long fileProgress;

    public long fileTotal;

    public RxDownloadInfo(String url) {
        this.downloadUrl = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileProgress() {
        return fileProgress;
    }

    public long getFileTotal() {
        return fileTotal;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileProgress(long fileProgress) {
        this.fileProgress = fileProgress;
    }

    public void setFileTotal(long fileTotal) {
        this.fileTotal = fileTotal;
    }

    @Override
    public String toString() {
        return "RxDownloadInfo{" +
                "mDownloadUrl='" + downloadUrl + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mFileTotal=" + fileTotal +
                ", mFileProgress=" + fileProgress +
                '}';
    }
}
