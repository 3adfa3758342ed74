/*
 * Carries a KYC status reply decoded with kotlinx.serialization, and only verifyLevel must be
 * present in the input.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

/**
 * Absent optional fields decode to null, and a missing mode becomes "REAL_PERSON".
 */
@Serializable
data class KycStatusResponse(
  val verifyLevel: String,
  val method: String? = null,
  val status: String? = null,
  val verifiedAt: Long? = null,
  val netidHashPrefix: String? = null,
  val mode: String = "REAL_PERSON",
  val identityStored: Boolean? = null,
  val identityMaskedName: String? = null,
)
