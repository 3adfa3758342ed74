package com.rensavan.feature.profile.records.session

/** 文本变更 → 委托给 ViewModel.onText。 */
internal fun sessionEnrichOnTextReference(viewModel: SessionEnrichViewModel): (String) -> Unit =
    viewModel::onText
