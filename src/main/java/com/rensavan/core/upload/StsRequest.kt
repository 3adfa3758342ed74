/*
 * Serializable request body naming the business scope that upload credentials are requested for.
 */
package com.rensavan.core.upload

import kotlinx.serialization.Serializable

@Serializable
internal data class StsRequest(val biz: String)
