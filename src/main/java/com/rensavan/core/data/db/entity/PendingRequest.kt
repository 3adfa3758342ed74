package com.rensavan.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 離線待重送佇列。
 */
@Entity(tableName = "pending_requests")
data class PendingRequest(
    @PrimaryKey val id: String,
    val method: String,
    val path: String,
    val headersJson: String,
    val bodyJson: String?,
    val createdAt: Long,
    val attempts: Int = 0,
    val lastAttemptAt: Long? = null,
    val biz: String,
)
