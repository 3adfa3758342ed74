/*
 * Reads and records, for each activity id, when it was last opened.
 */
package com.rensavan.core.data.activityread

interface ActivityReadStore {
    suspend fun lastOpened(activityId: String): Long
    suspend fun markOpened(activityId: String, atEpochMs: Long)
}
