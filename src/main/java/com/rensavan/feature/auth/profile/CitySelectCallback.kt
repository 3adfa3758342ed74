/*
 * Adapts the view model's city selection handler into a one-argument function value.
 */
package com.rensavan.feature.auth.profile

internal class CitySelectCallback(
    private val viewModel: ProfileSetupViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.onCitySelect(it)
    }
}
