package com.rensavan.feature.activity.race

/**
 * Coral and Ink share their names with RaceColors.coral and RaceColors.ink.
 */
enum class RaceButtonStyle { Coral, Ink, Ghost, GhostOnInk }
