/*
 * Stores home card rows keyed by cardId. observeAll re-emits, sorted by sortOrder, whenever the
 * table changes, while all() does one unsorted read.
 */
package com.rensavan.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rensavan.core.data.db.entity.HomeCardConfig
import kotlinx.coroutines.flow.Flow

@Dao
interface HomeCardConfigDao {
    @Query("SELECT * FROM home_card_config ORDER BY sortOrder ASC")
    fun observeAll(): Flow<List<HomeCardConfig>>

    @Query("SELECT * FROM home_card_config")
    suspend fun all(): List<HomeCardConfig>

    /**
     * Replaces rows with matching cardId, and rows missing from the list are kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(cards: List<HomeCardConfig>)
}
