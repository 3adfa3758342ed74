/*
 * Holds one RoleState per service role, and each defaults to NONE.
 */
package com.rensavan.feature.profile.seller

data class ServiceRoles(
    val coach: RoleState = RoleState.NONE,
    val venue: RoleState = RoleState.NONE,
    val leader: RoleState = RoleState.NONE,
) {
    /**
     * Only APPROVED counts; PENDING and DISABLED never do.
     */
    val hasAnyApproved: Boolean get() = coach == RoleState.APPROVED || venue == RoleState.APPROVED || leader == RoleState.APPROVED
}
