/*
 * Maps a distance bucket code to a display label; unknown or null codes give null.
 */
package com.rensavan.feature.square.data.model

internal fun squareDistanceBucketLabel(bucket: String?): String? =
    when (bucket) {
        "LE_1KM" -> "1km 内"
        "LE_3KM" -> "3km 内"
        "LE_5KM" -> "5km 内"
        "GT_5KM" -> "5km 以上"
        else -> null
    }
