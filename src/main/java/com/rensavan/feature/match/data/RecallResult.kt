package com.rensavan.feature.match.data

import com.rensavan.feature.match.data.model.Candidate

/** 服务端 recall 返回的候选分页快照。 */
data class RecallResult(
    val candidates: List<Candidate>,
    val hasMore: Boolean,
)
