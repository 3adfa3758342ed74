/*
 * Location permission states a host can report to the picker screen.
 */
package com.rensavan.feature.profile.records.location

enum class HostLocationPermission {
    /** 不由宿主管理定位权限。 */
    Unmanaged,

    /** 尚未授权、正在等待权限请求的结果。 */
    Pending,

    /** 用户已授予定位权限。 */
    Granted,

    /** 用户拒绝授予定位权限。 */
    Denied,
}
