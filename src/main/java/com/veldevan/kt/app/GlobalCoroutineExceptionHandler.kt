/*
 * Declares only a top-level log tag for this package, distinct from GlobalApp.TAG.
 */
package com.veldevan.kt.app

const val TAG = "IMIGlobalException"
