package com.rensavan.feature.route.track

/** Which page the recording screen shows. */
enum class RecordPage { MAP, DATA }
