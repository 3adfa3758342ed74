package com.rensavan.feature.match.invites

/**
 * Ignores its argument and always yields null, so every item shares one content type.
 */
private val noContentType: (Any) -> Nothing? = { null }
