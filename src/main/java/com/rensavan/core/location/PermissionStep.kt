package com.rensavan.core.location

/**
 * Produced by PermissionLadder.nextStep. PermanentlyDenied takes precedence over any denial count.
 */
enum class PermissionStep {
    /** 尚未拒绝 → 可正常弹定位权限。 */
    Initial,

    /** 首次拒绝 → 再请求一次。 */
    AfterFirstDenial,

    /** 第二次拒绝 → 停止再请求，改走提示/引导。 */
    AfterSecondDenial,

    /** 永久拒绝 → 引导到系统设置，不再弹系统框。 */
    PermanentlyDenied,
}
