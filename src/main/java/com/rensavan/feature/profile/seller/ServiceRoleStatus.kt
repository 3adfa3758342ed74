/*
 * Maps backend status strings and venue ownership to RoleState, and RoleState to card badge text;
 * a disabled feature wins over every other input.
 */
package com.rensavan.feature.profile.seller

fun roleStateFromStatus(status: String?, featureDisabled: Boolean): RoleState = when {
    featureDisabled -> RoleState.DISABLED
    // Null and unrecognized strings such as "REJECTED" both give NONE; the match is
    // case-sensitive.
    status == null -> RoleState.NONE
    status == "APPROVED" -> RoleState.APPROVED
    status == "PENDING" -> RoleState.PENDING
    else -> RoleState.NONE
}

/** 场馆：有场馆即已开通，功能关闭时为 DISABLED。 */
fun venueRoleState(hasVenue: Boolean, featureDisabled: Boolean): RoleState = when {
    featureDisabled -> RoleState.DISABLED
    hasVenue -> RoleState.APPROVED
    else -> RoleState.NONE
}

/** 卡片文案：去开通 / 审核中 / 已开通；DISABLED 返回 null。 */
fun roleBadge(state: RoleState): String? = when (state) {
    RoleState.APPROVED -> "已开通"
    RoleState.PENDING -> "审核中"
    RoleState.NONE -> "去开通"
    RoleState.DISABLED -> null
}
