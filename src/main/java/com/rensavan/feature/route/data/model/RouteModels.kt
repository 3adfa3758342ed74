package com.rensavan.feature.route.data.model

/** 合法的运动类型 name 集合。 */
val ROUTE_SPORT_NAMES: Set<String> = RouteSportType.entries.map { it.name }.toSet()
