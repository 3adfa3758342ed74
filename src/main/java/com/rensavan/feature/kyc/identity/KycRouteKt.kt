@file:JvmName("KycRouteKt")

package com.rensavan.feature.kyc.identity

import com.rensavan.feature.kyc.data.KycMode

/**
 * mode × 本地 SDK 支持度 → 最终路由（纯函数）。
 * 仅 REAL_PERSON 且 SDK 可用时走 REAL_PERSON，否则降级 TWO_FACTOR。
 */
fun resolveRoute(mode: KycMode, sdkSupported: Boolean): KycRoute = when {
    // Any other mode, or a missing SDK, gives TWO_FACTOR.
    mode == KycMode.REAL_PERSON && sdkSupported -> KycRoute.REAL_PERSON
    else -> KycRoute.TWO_FACTOR
}
