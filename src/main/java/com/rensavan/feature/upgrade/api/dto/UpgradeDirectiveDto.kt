package com.rensavan.feature.upgrade.api.dto

import kotlinx.serialization.Serializable

/**
 * 升级指令数据。
 */
@Serializable
data class UpgradeDirectiveDto(
    val strategyId: String,
    val mode: String,
    val installMode: String = "BROWSER",
    val targetVersionCode: Int,
    val targetVersionName: String,
    val title: String,
    val body: String,
    val downloadUrl: String,
    val fileSize: Long? = null,
    val fileMd5: String? = null,
    val remindIntervalHours: Int = 24,
)
