/*
 * Holds one overview tile: a formatted value, an optional unit and a label.
 */
package com.rensavan.feature.route.stats

data class StatCell(val value: String, val unit: String?, val label: String)
