/*
 * Top-level text helpers for application rows, compiled into a JVM class named
 * MyApplicationsViewModelKt.
 */
@file:JvmName("MyApplicationsViewModelKt")

package com.rensavan.feature.application.sent

import com.rensavan.feature.application.api.dto.ApplicationDto

fun targetDisplayName(dto: ApplicationDto): String {
    // A null or blank nickname falls back to a fixed prefix plus the last four uid characters, or
    // the whole uid if shorter.
    return dto.femaleNickname?.takeIf { it.isNotBlank() } ?: "运动搭子 ${dto.femaleUid.takeLast(4)}"
}

/**
 * Unknown statuses are shown as the raw string.
 */
fun applicationStatusLabel(status: String): String = when (status) {
    "PENDING" -> "等待回应"
    "ACCEPTED" -> "对方已接受，等TA先开口"
    "ACTIVE" -> "可聊天"
    "REJECTED" -> "已婉拒"
    "EXPIRED" -> "已过期"
    else -> status
}
