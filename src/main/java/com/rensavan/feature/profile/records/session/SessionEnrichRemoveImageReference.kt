package com.rensavan.feature.profile.records.session

/** 移除某张图片 → 委托给 ViewModel.removeImage(index)。 */
internal fun sessionEnrichRemoveImageReference(viewModel: SessionEnrichViewModel): (Int) -> Unit =
    viewModel::removeImage
