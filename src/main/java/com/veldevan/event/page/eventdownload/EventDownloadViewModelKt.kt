/*
 * Log tag for event download view model code, in the EventDownloadViewModelKt file class.
 */
@file:JvmName("EventDownloadViewModelKt")

package com.veldevan.event.page.eventdownload

const val TAG = "EventDownloadModel"
