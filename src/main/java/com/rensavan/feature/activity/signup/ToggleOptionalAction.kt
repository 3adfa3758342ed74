package com.rensavan.feature.activity.signup

/**
 * Adapts model.toggleOptional into a () -> Unit callback object.
 */
class ToggleOptionalAction(
    private val model: ActivitySignupViewModel,
) : () -> Unit {
    override fun invoke() = model.toggleOptional()
}
