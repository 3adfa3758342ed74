package com.rensavan.feature.route.track.stats

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM
import com.rensavan.feature.route.track.TrackPoint
import kotlin.math.roundToInt

/** Уровень сигнала GPS по точности последней точки и её давности. */
fun gpsLevel(lastAccuracyM: Float?, msSinceLastFix: Long?): GpsLevel = when {
  lastAccuracyM == null || msSinceLastFix == null -> GpsLevel.SEARCHING
  // Staleness is checked before accuracy, so an accurate fix older than 10 s still counts as WEAK.
  msSinceLastFix > 10000L -> GpsLevel.WEAK
  lastAccuracyM <= 20.0f -> GpsLevel.GOOD
  lastAccuracyM <= 50.0f -> GpsLevel.FAIR
  else -> GpsLevel.WEAK
}

/**
 * Текущий темп в сек/км по скользящему окну, или null, если окно [windowSec]
 * не заполнено или пройдено меньше [minDistM].
 */
fun currentPaceSecPerKm(
  segment: List<TrackPoint>,
  nowMs: Long,
  windowSec: Int = 30,
  minDistM: Double = 50.0,
): Int? {
  val (dist, sec) = recentWindow(segment, nowMs, windowSec, minDistM) ?: return null
  // For example, 30 s over 100 m gives 300 s/km.
  return ((sec / dist) * 1000).roundToInt()
}

/**
 * Текущая скорость в м/с по скользящему окну, или null. Условия по [windowSec]/[minDistM] те же,
 * что у темпа.
 */
fun currentSpeedMps(
  segment: List<TrackPoint>,
  nowMs: Long,
  windowSec: Int = 10,
  minDistM: Double = 20.0,
): Double? {
  val (dist, sec) = recentWindow(segment, nowMs, windowSec, minDistM) ?: return null
  return dist / sec
}

/**
 * Скользящее окно [windowSec]: берёт хвост [segment] за окном и меряет дистанцию
 * Хаверсином и длительность по timestamps. null — мало точек, окно неполное
 * или пройдено меньше [minDistM].
 */
private fun recentWindow(
  segment: List<TrackPoint>, nowMs: Long, windowSec: Int, minDistM: Double,
): Pair<Double, Double>? {
  if (segment.size < 2) return null
  val last = segment.last()
  val windowMs = windowSec * 1000L
  if (nowMs - last.tsMs > windowMs) return null      // последняя точка давно (потеря сигнала)

  var dist = 0.0
  var i = segment.lastIndex
  // Walks back from the last point until the span reaches the window. The segment crossing the
  // window start is counted whole, so sec can exceed windowSec.
  while (i > 0) {
    val prev = segment[i - 1]
    val cur = segment[i]
    dist += haversineM(LatLng(prev.lat, prev.lng), LatLng(cur.lat, cur.lng))
    i--
    if (last.tsMs - segment[i].tsMs >= windowMs) break
  }
  val sec = (last.tsMs - segment[i].tsMs) / 1000.0
  // A track shorter than the window never yields a value.
  if (sec < windowSec || dist < minDistM) return null   // окно неполное / пройдено мало
  return dist to sec
}
