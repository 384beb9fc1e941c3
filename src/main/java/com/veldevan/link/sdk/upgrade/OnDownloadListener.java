package com.veldevan.link.sdk.upgrade;

import java.io.File;

/**
 * Progress of one file download: start, then downloading updates, then one of done, cancel or
 * error.
 */
public interface OnDownloadListener {

    void start();

    void downloading(int max, int progress);

    void done(File file);

    void cancel();

    void error(Exception e);
}
