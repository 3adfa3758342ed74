/*
 * Adapts viewModel.setAccount to a String callback, forwarding each account value unchanged.
 */
package com.rensavan.feature.activity.paid.payout

internal class SetAccountAction(private val viewModel: PayoutBindViewModel) : (String) -> Unit {
    override fun invoke(account: String) = viewModel.setAccount(account)
}
