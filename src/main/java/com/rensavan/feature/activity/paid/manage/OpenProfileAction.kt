/*
 * Click handler, held as an object, that navigates through navigateSafely to the profile view
 * route built from the signup's uid.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.navigation.NavController
import com.rensavan.feature.activity.api.dto.SignupItemDto
import com.rensavan.feature.common.nav.navigateSafely

private class OpenProfileAction(
    private val nav: NavController,
    private val s: SignupItemDto,
) : () -> Unit {
    override fun invoke() {
        nav.navigateSafely("profile/view/${s.uid}")
    }
}
