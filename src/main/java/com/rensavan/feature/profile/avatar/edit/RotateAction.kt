/*
 * Exposes the view model's rotate method as a plain click callback.
 */
package com.rensavan.feature.profile.avatar.edit

internal fun rotateAction(viewModel: AvatarEditViewModel): () -> Unit = viewModel::rotate
