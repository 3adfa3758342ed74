/*
 * Forwards each ID number string to viewModel.setIdNo wherever a (String) -> Unit is expected.
 */
package com.rensavan.feature.activity.paid.payout

internal class SetIdNoAction(private val viewModel: PayoutBindViewModel) : (String) -> Unit {
    override fun invoke(idNo: String) = viewModel.setIdNo(idNo)
}
