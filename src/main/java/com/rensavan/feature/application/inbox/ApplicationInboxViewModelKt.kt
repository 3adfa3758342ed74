@file:JvmName("ApplicationInboxViewModelKt")

package com.rensavan.feature.application.inbox

import com.rensavan.feature.application.api.dto.ApplicationDto

/**
 * 收件箱状态标签：英文枚举映射为展示文案，未知值原样返回。
 */
fun inboxStatusLabel(status: String): String = when (status) {
    "PENDING" -> "待处理"
    "ACCEPTED" -> "已接受，等你开口"
    "REJECTED" -> "已婉拒"
    "EXPIRED" -> "已过期"
    "ACTIVE" -> "可聊天"
    else -> status
}

/**
 * 申请人显示名兜底：匿名串「运动搭子 末4位」。
 */
fun applicantFallbackName(maleUid: String): String =
    "运动搭子 " + maleUid.takeLast(4)

/** 申请人显示名：昵称优先，为空降级匿名串。 */
fun applicantDisplayName(dto: ApplicationDto): String =
    dto.maleNickname?.takeIf { it.isNotBlank() } ?: applicantFallbackName(dto.maleUid)

/** 「备言」气泡正文：id 解析为模板话术；无对应模板或无备言时给占位。 */
fun applicationNoteText(suggestedTextId: String?, noteTexts: Map<String, String>): String =
    suggestedTextId?.let { noteTexts[it] } ?: "没有特别附言"
