/*
 * Wraps viewModel.onDuration as a function object that takes a nullable Int.
 */
package com.rensavan.feature.profile.records.compose

@Suppress("NAME_SHADOWING")
private class PostComposerOnDuration(
    private val viewModel: PostComposerViewModel,
) : (Int?) -> Unit {
    override fun invoke(p1: Int?) = viewModel.onDuration(p1)
}
