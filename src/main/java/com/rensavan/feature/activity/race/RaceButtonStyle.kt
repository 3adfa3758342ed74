package com.rensavan.feature.activity.race

/**
 * Coral and Ink share their names with RaceColors.Coral and RaceColors.Ink.
 */
enum class RaceButtonStyle { Coral, Ink, Ghost, GhostOnInk }
