package com.rensavan.feature.profile.seller

/** 单项角色状态：未开通 / 审核中 / 已通过(已开通) / 功能已下线 */
enum class RoleState { NONE, PENDING, APPROVED, DISABLED }
