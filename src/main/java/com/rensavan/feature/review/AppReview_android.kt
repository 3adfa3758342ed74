package com.rensavan.feature.review

// Android: no-op; the review is never requested.
internal fun requestAppStoreReview(): Boolean = false
