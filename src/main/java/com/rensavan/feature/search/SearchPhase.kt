package com.rensavan.feature.search

/**
 * Discrete phase of the search screen.
 */
enum class SearchPhase { Idle, Searching, Results, Empty, Error }
