/*
 * Packages viewModel.submit as a () -> Unit so UI code can trigger submission through a plain
 * function value.
 */
package com.rensavan.feature.activity.paid.payout

internal class SubmitAction(private val viewModel: PayoutBindViewModel) : () -> Unit {
    override fun invoke() = viewModel.submit()
}
