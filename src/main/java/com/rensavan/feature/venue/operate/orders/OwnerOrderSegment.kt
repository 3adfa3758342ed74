/*
 * Segments shown as tabs on the owner orders screen; the screen maps tab index to ordinal, so
 * declaration order must match its label order.
 */
package com.rensavan.feature.venue.operate.orders

internal enum class OwnerOrderSegment { PENDING, COMPLETED, REFUNDED }
