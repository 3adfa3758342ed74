/*
 * Declares the shared Room database at schema version 1, with four tables: cached user profiles,
 * the offline pending-request queue, feature-interest subscriptions and home card configuration.
 * Each abstract accessor returns the DAO for one table.
 */
package com.rensavan.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.rensavan.core.data.db.dao.FeatureInterestSubscriptionDao
import com.rensavan.core.data.db.dao.HomeCardConfigDao
import com.rensavan.core.data.db.dao.PendingRequestDao
import com.rensavan.core.data.db.dao.UserProfileCacheDao
import com.rensavan.core.data.db.entity.FeatureInterestSubscription
import com.rensavan.core.data.db.entity.HomeCardConfig
import com.rensavan.core.data.db.entity.PendingRequest
import com.rensavan.core.data.db.entity.UserProfileCache

/**
 * 共用 Room database。
 */
@Database(
    entities = [
        UserProfileCache::class,
        PendingRequest::class,
        FeatureInterestSubscription::class,
        HomeCardConfig::class,
    ],
    version = 1,
)
/**
 * Room generates the implementation. Changing any listed entity's schema requires raising the
 * version, or Room rejects the existing database file when it opens it.
 */
abstract class SbDatabase : RoomDatabase() {
    abstract fun featureInterestSubscriptionDao(): FeatureInterestSubscriptionDao

    abstract fun homeCardConfigDao(): HomeCardConfigDao

    abstract fun pendingRequestDao(): PendingRequestDao

    abstract fun userProfileCacheDao(): UserProfileCacheDao
}
