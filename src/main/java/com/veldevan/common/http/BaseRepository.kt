package com.veldevan.common.http

/**
 * Base of the repositories that turn callback APIs into [BaseData] results.
 */
open class BaseRepository
