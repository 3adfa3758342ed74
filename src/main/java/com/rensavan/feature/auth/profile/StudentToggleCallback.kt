/*
 * Forwards each student toggle value, true or false, unchanged to onStudentToggle.
 */
package com.rensavan.feature.auth.profile

internal class StudentToggleCallback(
    private val viewModel: ProfileSetupViewModel,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        viewModel.onStudentToggle(it)
    }
}
