package com.rensavan.design.component

/** 动态卡上「和谁一起」的搭子展示数据；昵称与头像可空。 */
data class SbRecordPartnerDisplay(
    val userId: String,
    val name: String?,
    val avatarUrl: String?,
)
