/*
 * Click handler that calls review on the view model with the signup's uid and true.
 */
package com.rensavan.feature.activity.paid.manage

import com.rensavan.feature.activity.api.dto.SignupItemDto

private class ReviewSignupAction(
    private val vm: SignupManageViewModel,
    private val s: SignupItemDto,
) : () -> Unit {
    override fun invoke() {
        vm.review(s.uid, true)
    }
}
