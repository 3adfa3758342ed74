/*
 * Maps a denial count and a permanent-denial flag to the next PermissionStep. The flag wins; any
 * count other than 0 or 1 gives AfterSecondDenial.
 */
package com.rensavan.core.location

/** 按拒绝次数与是否永久拒绝决定权限申请的下一步。 */
class PermissionLadder {
    fun nextStep(
        denialCount: Int,
        permanentlyDenied: Boolean,
    ): PermissionStep =
        when {
            permanentlyDenied -> PermissionStep.PermanentlyDenied
            denialCount == 0 -> PermissionStep.Initial
            denialCount == 1 -> PermissionStep.AfterFirstDenial
            else -> PermissionStep.AfterSecondDenial
        }
}
