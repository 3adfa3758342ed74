/*
 * Serializable request body whose only field is the refresh token, sent as a string.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

@Serializable
public data class LogoutRequest(val refreshToken: String)
