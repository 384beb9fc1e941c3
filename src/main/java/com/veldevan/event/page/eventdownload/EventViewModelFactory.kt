/*
 * Creates the event download view model bound to a device id, which the default factory cannot
 * pass; any other requested class throws IllegalArgumentException.
 */
package com.veldevan.event.page.eventdownload

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EventViewModelFactory(private val did: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(EventDownloadViewModel::class.java)) {
            return EventDownloadViewModel(did) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
