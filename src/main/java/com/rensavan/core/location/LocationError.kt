/*
 * Failure causes for a location request. They extend Throwable so they can be carried inside a
 * Kotlin Result. Unknown carries its own message text.
 */
package com.rensavan.core.location

sealed class LocationError : Throwable() {
    /** 运行时敏感权限（ACCESS_COARSE_LOCATION）被拒。 */
    data object PermissionDenied : LocationError()

    /** "永久拒绝"：重发该权限不会再弹系统框 → 需引导去系统设置。 */
    data object PermissionPermanentlyDenied : LocationError()

    data object GpsUnavailable : LocationError()

    data object Timeout : LocationError()

    data class Unknown(override val message: String) : LocationError()
}
