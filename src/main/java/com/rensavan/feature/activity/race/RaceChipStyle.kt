package com.rensavan.feature.activity.race

/** The .chip variants. */
enum class RaceChipStyle { Plain, Coral, Ink, Ok, Mute }
