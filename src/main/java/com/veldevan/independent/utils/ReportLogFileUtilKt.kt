package com.veldevan.independent.utils

/**
 * Log tag shared by ReportLogFileUtil.
 */
const val TAG = "ReportLogFileUtil"

/**
 * adb log size  10M
 */
const val ADB_LOG_SIZE = 10 * 1024 * 1024
