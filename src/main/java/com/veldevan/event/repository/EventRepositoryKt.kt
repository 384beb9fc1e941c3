/*
 * Log tag for event repository code, in the EventRepositoryKt file class.
 */
@file:JvmName("EventRepositoryKt")

package com.veldevan.event.repository

const val TAG = "EventRepository"
