/*
 * Serializable result page pairing the list of candidates with a hasMore flag.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecallResponse(
    val candidates: List<CandidateDto>,
    val hasMore: Boolean
)
