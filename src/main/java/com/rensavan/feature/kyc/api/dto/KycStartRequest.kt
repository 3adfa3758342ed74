/*
 * Serializable start request whose optional deviceId decodes to null when omitted.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class KycStartRequest(val deviceId: String? = null)
