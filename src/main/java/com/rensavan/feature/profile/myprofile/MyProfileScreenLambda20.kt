/*
 * Holds the profile screen's callbacks, both view models, the tab index and two change flags as
 * fields, so they can be called later as a function of (Composer, Int). Each call forwards every
 * stored value in a fixed order to lambda20Content, followed by the composer and the int it
 * receives. That order has to match lambda20Content's parameter list, or values would land in the
 * wrong parameters.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.runtime.Composer
import com.rensavan.feature.profile.records.wall.RecordWallViewModel

// Holds the screen's arguments and re-runs its content with them when recomposed.
internal class MyProfileScreenLambda20(
    val `$onSentInvites`: () -> Unit,
    val `$onReceivedInvites`: () -> Unit,
    val `$onSentInviteClick`: (String) -> Unit,
    val `$onReceivedInviteClick`: (String) -> Unit,
    val `$onMyActivities`: () -> Unit,
    val `$onMyRoutes`: () -> Unit,
    val `$onStartSport`: () -> Unit,
    val `$onMyOrders`: () -> Unit,
    val `$onWorkbench`: () -> Unit,
    val `$onRecordClick`: (String) -> Unit,
    val `$onInvite`: () -> Unit,
    val `$onSettings`: () -> Unit,
    val `$onAvatarClick`: (String?) -> Unit,
    val `$onFollowers`: () -> Unit,
    val `$onPostClick`: (String) -> Unit,
    val `$onCommentClick`: (String) -> Unit,
    val `$onEditProfile`: () -> Unit,
    val `$viewModel`: MyProfileViewModel,
    val `$model`: RecordWallViewModel,
    val `$tabIndex`: Int,
    val `$changed`: Int,
    val `$changed1`: Int,
) : (Composer, Int) -> Unit {
    /**
     * p1 and p2 come from the caller on each run and are appended after the stored values.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // $changed and $changed1 are passed as they were captured, not recomputed on this call.
        return lambda20Content(
            `$onSentInvites`, `$onReceivedInvites`, `$onSentInviteClick`, `$onReceivedInviteClick`, `$onMyActivities`,
            `$onMyRoutes`, `$onStartSport`, `$onMyOrders`, `$onWorkbench`, `$onRecordClick`, `$onInvite`, `$onSettings`,
            `$onAvatarClick`, `$onFollowers`, `$onPostClick`, `$onCommentClick`, `$onEditProfile`, `$viewModel`,
            `$model`, `$tabIndex`, `$changed`, `$changed1`, p1, p2,
        )
    }
}
