/*
 * Serializable signup request body whose fields can each be left out when decoding.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/**
 * A missing identityConsent decodes as null, while a missing disclaimerSigned becomes false.
 */
@Serializable
data class SignupRequest(
    val intro: String? = null,
    val gear: String? = null,
    val disclaimerSigned: Boolean = false,
    val disclaimerVersion: String = "",
    val emergencyContactId: String = "",
    val identityConsent: Boolean? = null,
)
