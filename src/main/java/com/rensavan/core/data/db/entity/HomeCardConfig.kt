package com.rensavan.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 首頁卡片配置，cardId 為 primary key、依 sortOrder 排序顯示。
 */
@Entity(tableName = "home_card_config")
data class HomeCardConfig(
    @PrimaryKey val cardId: String,
    val sortOrder: Int,
    val tone: String,
    val title: String,
    val subtitle: String,
    val enabled: Boolean,
    val comingSoon: Boolean,
    val expectedOnlineAt: Long?,
    val updatedAt: Long,
)
