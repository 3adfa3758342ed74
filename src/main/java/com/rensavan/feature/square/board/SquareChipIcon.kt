package com.rensavan.feature.square.board

/** 筛选 chip 的图标种类。 */
enum class SquareChipIcon { FEMALE, MALE, SPORT, LEVEL, DISTANCE }
