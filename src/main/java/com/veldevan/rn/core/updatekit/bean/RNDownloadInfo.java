/*
 * Describes one download: a URL given at construction, plus a file name, a total, a progress count
 * and an MD5 string that are filled in later through setters. Total and progress start at 0 until
 * they are set.
 */
package com.veldevan.rn.core.updatekit.bean;

public class RNDownloadInfo {

    public static final long LENGTH_ERROR = -1L;

    private String mDownloadUrl;
    private String mFileName;
    private long mFileTotal;
    private long mFileProgress;
    private String mFileMD5;

    public RNDownloadInfo(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * Returns an empty string in place of null, so callers can compare the MD5 without a null
     * check.
     */
    public String getFileMD5() {
        return mFileMD5 == null ? "" : mFileMD5;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileProgress() {
        return mFileProgress;
    }

    public long getFileTotal() {
        return mFileTotal;
    }

    public void setFileMD5(String mFileMD5) {
        this.mFileMD5 = mFileMD5;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setFileProgress(long mFileProgress) {
        this.mFileProgress = mFileProgress;
    }

    public void setFileTotal(long mFileTotal) {
        this.mFileTotal = mFileTotal;
    }

    /**
     * Prints the URL, name, total and progress but leaves out the MD5.
     */
    @Override
    public String toString() {
        return "RNDownloadInfo{" +
                "mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mFileTotal=" + mFileTotal +
                ", mFileProgress=" + mFileProgress +
                '}';
    }
}
