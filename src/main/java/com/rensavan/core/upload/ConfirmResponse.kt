/*
 * Serializable reply that pairs an object's URL with its object key.
 */
package com.rensavan.core.upload

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmResponse(val url: String, val objectKey: String)
