/*
 * Function object that passes each selected Gender straight to the view model's onGenderSelect,
 * with no filtering.
 */
package com.rensavan.feature.auth.profile

import com.rensavan.feature.auth.data.model.Gender

internal class GenderSelectCallback(
    private val viewModel: ProfileSetupViewModel,
) : (Gender) -> Unit {
    override fun invoke(it: Gender) {
        viewModel.onGenderSelect(it)
    }
}
