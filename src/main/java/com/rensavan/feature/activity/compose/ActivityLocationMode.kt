package com.rensavan.feature.activity.compose

/** 活动地点形态：路线或场馆。 */
enum class ActivityLocationMode { ROUTE, VENUE }
