/*
 * Log tag value visible to every file in the task package.
 */
package com.veldevan.download.task

const val TAG = "AliVideoDownloadTask"
