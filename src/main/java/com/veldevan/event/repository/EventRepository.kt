/*
 * Event data repository with no members of its own; all behaviour comes from BaseRepository.
 */
package com.veldevan.event.repository

import com.veldevan.common.http.BaseRepository

class EventRepository : BaseRepository()
