/*
 * Maps each probe Result to a RoleState without any IO, branching on exceptionOrNull. On success
 * the DTO status or list non-emptiness is passed with the disabled flag set to false. On failure
 * no status is passed, and the disabled flag is true only when the error code is FEATURE_DISABLED.
 */
package com.rensavan.feature.profile.workbench

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.api.dto.LeaderCredentialDto
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.profile.seller.RoleState
import com.rensavan.feature.profile.seller.roleStateFromStatus
import com.rensavan.feature.profile.seller.venueRoleState

// === 探测结果 → RoleState 映射(纯函数,无 IO)===
//
//  - 成功体:按状态字段(场地主按列表是否非空)映射
//  - 失败:错误码为 FEATURE_DISABLED 时标记该服务方关闭,否则按无状态处理

internal fun Result<CoachDto?>.toCoachRole(): RoleState {
    val e = exceptionOrNull()
    if (e == null) return roleStateFromStatus(getOrNull()?.status, false)
    // Any other exception type gives a null code, so an IOException becomes
    // roleStateFromStatus(null, false).
    val code = (e as? SbErrorException)?.error?.code
    return roleStateFromStatus(null, code == "FEATURE_DISABLED")
}

internal fun Result<LeaderCredentialDto?>.toLeaderRole(): RoleState {
    val e = exceptionOrNull()
    if (e == null) {
        // getOrThrow cannot throw here because e is null, and a null DTO passes a null status.
        return roleStateFromStatus(getOrThrow()?.applicationStatus, false)
    }
    val code = (e as? SbErrorException)?.error?.code
    return roleStateFromStatus(null, code == "FEATURE_DISABLED")
}

internal fun Result<List<*>>.toVenueRole(): RoleState {
    val e = exceptionOrNull()
    // An empty list maps to venueRoleState(false, false), the same as a failure that is not
    // FEATURE_DISABLED.
    if (e == null) return venueRoleState(getOrThrow().isNotEmpty(), false)
    val code = (e as? SbErrorException)?.error?.code
    return venueRoleState(false, code == "FEATURE_DISABLED")
}
