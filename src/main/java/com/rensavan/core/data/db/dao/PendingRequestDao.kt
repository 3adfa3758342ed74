/*
 * Backs the offline request queue. Rows are enqueued, read oldest first by createdAt, counted per
 * try with bumpAttempt, and deleted one at a time or all at once.
 */
package com.rensavan.core.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rensavan.core.data.db.entity.PendingRequest

@Dao
interface PendingRequestDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun enqueue(req: PendingRequest)

    @Query("SELECT * FROM pending_requests ORDER BY createdAt ASC")
    suspend fun all(): List<PendingRequest>

    /**
     * Increments attempts in SQL, so no prior read is needed. An unknown id updates nothing.
     */
    @Query("UPDATE pending_requests SET attempts = attempts + 1, lastAttemptAt = :now WHERE id = :id")
    suspend fun bumpAttempt(id: String, now: Long)

    @Delete
    suspend fun remove(req: PendingRequest)

    @Query("DELETE FROM pending_requests")
    suspend fun clear()
}
