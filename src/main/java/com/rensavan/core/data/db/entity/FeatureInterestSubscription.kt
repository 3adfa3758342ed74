/*
 * Table of subscribed card ids, with one row per cardId.
 */
package com.rensavan.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "feature_interests")
data class FeatureInterestSubscription(
    @PrimaryKey val cardId: String,
    val subscribedAt: Long,
)
