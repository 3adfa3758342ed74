package com.rensavan.feature.activity.compose

/**
 * Wraps submit as a plain () -> Unit so it can be passed as a callback.
 */
internal class ActivityComposeSubmitAction(
    private val viewModel: ActivityComposeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
