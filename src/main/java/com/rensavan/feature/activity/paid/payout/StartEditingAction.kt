/*
 * Exposes viewModel.startEditing as a no-argument callback that does nothing else.
 */
package com.rensavan.feature.activity.paid.payout

internal class StartEditingAction(private val viewModel: PayoutBindViewModel) : () -> Unit {
    override fun invoke() = viewModel.startEditing()
}
