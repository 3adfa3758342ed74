package com.rensavan.feature.route.track

/** The recording lifecycle. */
enum class RecordPhase { IDLE, RECORDING, PAUSED, FINISHED }
