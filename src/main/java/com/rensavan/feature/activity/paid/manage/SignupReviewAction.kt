/*
 * When invoked, calls the view model's review for this signup's uid with the flag false.
 */
package com.rensavan.feature.activity.paid.manage

import com.rensavan.feature.activity.api.dto.SignupItemDto

private class SignupReviewAction(
    private val viewModel: SignupManageViewModel,
    private val signupItem: SignupItemDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.review(signupItem.uid, false)
    }
}
