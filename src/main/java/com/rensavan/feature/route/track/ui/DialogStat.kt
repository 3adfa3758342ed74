/*
 * One dialog statistic: a required value, plus an optional label and a plain flag that default to
 * empty and false.
 */
package com.rensavan.feature.route.track.ui

data class DialogStat(val value: String, val label: String = "", val plain: Boolean = false)
