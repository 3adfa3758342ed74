/*
 * Holds a route's title, distance, difficulty and duration, all as plain strings.
 */
package com.rensavan.feature.shell.home

data class SampleRoute(
    val title: String,
    val distance: String,
    val difficulty: String,
    val duration: String,
)
