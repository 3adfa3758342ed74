/*
 * One serializable refund tier: from h hours before start, p percent.
 */
package com.rensavan.feature.activity.paid

import kotlinx.serialization.Serializable

@Serializable
data class RefundTier(val h: Int, val p: Int)
