package com.rensavan.feature.common.city

/** 某一首拼字母（[initial]）下的城市。 */
data class CityGroup(val initial: Char, val cities: List<CityEntry>)
