/*
 * Carries one signup record that kotlinx.serialization decodes from and encodes to serialized
 * form.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails without uid or status; every other field falls back to null when it is missing
 * from the input.
 */
@Serializable
data class SignupItemDto(
    val uid: String,
    val status: String,
    val intro: String? = null,
    val gear: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val bibNo: Int? = null,
    val paidFen: Int? = null,
    val refundedFen: Int? = null,
    val verified: Boolean? = null,
    val paidAt: Long? = null,
)
