package com.rensavan.feature.match.candidates

/** 候选人一行信息条：同校命中高亮 + 可拼接文本。 */
data class CandidateMetaParts(
    val sameSchool: Boolean,
    val text: String,
)
