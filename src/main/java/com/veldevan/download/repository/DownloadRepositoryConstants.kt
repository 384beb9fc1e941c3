/*
 * Log tag shared by this package, used by DownloadRepository and DownloadUrlCallback.
 */
package com.veldevan.download.repository

const val TAG = "DownloadRepository"
