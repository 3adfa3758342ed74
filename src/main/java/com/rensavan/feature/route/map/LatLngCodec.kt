package com.rensavan.feature.route.map

/**
 * Compact `lat,lng;lat,lng;…` codec for a track.
 * Locale-independent (dot decimal separator); malformed pairs are dropped, so a corrupt field
 * degrades to a shorter track instead of throwing.
 */
fun encodeLatLngList(points: List<LatLng>): String = points.joinToString(";") { "${it.lat},${it.lng}" }

/**
 * For example, "1.5,2;bad;3,4" decodes to two points, and an empty string decodes to an empty
 * list.
 */
fun decodeLatLngList(raw: String): List<LatLng> =
    raw.split(';').mapNotNull { pair ->
        val parts = pair.split(',')
        // Entries with a missing or extra comma are dropped.
        if (parts.size != 2) return@mapNotNull null
        val lat = parts[0].trim().toDoubleOrNull() ?: return@mapNotNull null
        val lng = parts[1].trim().toDoubleOrNull() ?: return@mapNotNull null
        LatLng(lat, lng)
    }

/** Single point as `lat,lng`; `null` → empty string. */
fun encodeLatLng(point: LatLng?): String = point?.let { "${it.lat},${it.lng}" } ?: ""

/**
 * A multi-point string yields its first point; "" yields null.
 */
fun decodeLatLng(raw: String): LatLng? = decodeLatLngList(raw).firstOrNull()
