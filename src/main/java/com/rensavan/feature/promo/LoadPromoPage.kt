/*
 * Wraps the view model as a no-argument function. Each call starts a new load.
 */
package com.rensavan.feature.promo

internal class LoadPromoPage(
    private val viewModel: PromoPageViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.load()
}
