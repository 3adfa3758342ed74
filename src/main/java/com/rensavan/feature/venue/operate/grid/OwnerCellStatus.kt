package com.rensavan.feature.venue.operate.grid

/** Owner-facing cell state. */
enum class OwnerCellStatus { OPEN, BOOKED, HELD, CLOSED }
