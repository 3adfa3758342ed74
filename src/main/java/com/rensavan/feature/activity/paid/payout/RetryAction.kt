/*
 * Wraps viewModel.retry as a no-argument function so it can be passed as a callback.
 */
package com.rensavan.feature.activity.paid.payout

internal class RetryAction(private val viewModel: PayoutBindViewModel) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
