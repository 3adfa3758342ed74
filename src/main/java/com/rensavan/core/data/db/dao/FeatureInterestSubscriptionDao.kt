/*
 * Records which cards the user subscribed to. Subscribing again to the same cardId replaces the
 * row and its subscribedAt.
 */
package com.rensavan.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rensavan.core.data.db.entity.FeatureInterestSubscription

@Dao
interface FeatureInterestSubscriptionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun subscribe(sub: FeatureInterestSubscription)

    @Query("SELECT cardId FROM feature_interests")
    suspend fun subscribedCardIds(): List<String>
}
