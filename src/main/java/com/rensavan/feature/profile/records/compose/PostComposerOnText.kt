/*
 * Wraps viewModel.onText as a function object that takes a String.
 */
package com.rensavan.feature.profile.records.compose

@Suppress("NAME_SHADOWING")
private class PostComposerOnText(
    private val viewModel: PostComposerViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.onText(p1)
}
