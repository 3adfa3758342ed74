/*
 * Serializable name and phone strings, with no id or sortOrder field.
 */
package com.rensavan.feature.safety.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateContactRequest(val name: String, val phone: String)
