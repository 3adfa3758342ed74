/*
 * Caches one profile row per userId. get reads it once, observe streams it and re-emits when the
 * table changes, upsert replaces by userId, and clear empties the cache.
 */
package com.rensavan.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rensavan.core.data.db.entity.UserProfileCache
import kotlinx.coroutines.flow.Flow

@Dao
interface UserProfileCacheDao {
    /**
     * Returns null when no row exists for the given userId.
     */
    @Query("SELECT * FROM user_profile_cache WHERE userId = :userId")
    suspend fun get(userId: String): UserProfileCache?

    @Query("SELECT * FROM user_profile_cache WHERE userId = :userId")
    fun observe(userId: String): Flow<UserProfileCache?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(profile: UserProfileCache)

    @Query("DELETE FROM user_profile_cache")
    suspend fun clear()
}
