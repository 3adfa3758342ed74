/*
 * Pairs a display label with optional lower and upper distance bounds.
 */
package com.rensavan.feature.route.list

internal data class DistBand(val label: String, val min: Int?, val max: Int?)
