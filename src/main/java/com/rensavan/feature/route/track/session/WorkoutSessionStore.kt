package com.rensavan.feature.route.track.session

import com.rensavan.feature.route.track.TrackPoint
import kotlinx.serialization.json.Json

/**
 * Сохраняет текущую тренировку на диск и восстанавливает недосохранённую.
 * Точки по мере поступления дописываются в файл-лог.
 * Файлы: header [HEADER] с номером версии и append-only лог [POINTS]; строка точки
 * `lat,lng,tsMs,accuracyM,altitudeM` (altitudeM опционально).
 */
class WorkoutSessionStore internal constructor(private val files: WorkoutSessionFiles) {

  /** Начинает новую сессию: стирает остатки прошлой и пишет header. */
  fun startNew(header: WorkoutSessionHeader) {
    // The header is deleted first. If the process dies between the deletes, load finds no header
    // and returns null instead of pairing old points with a new header.
    files.delete(HEADER)
    files.delete(POINTS)
    writeHeader(header)
  }

  /** Сохраняет/обновляет header. */
  fun writeHeader(header: WorkoutSessionHeader) {
    files.writeAtomic(HEADER, json.encodeToString(WorkoutSessionHeader.serializer(), header))
  }

  /** Дописывает точки в лог одной записью. */
  fun appendPoints(points: List<TrackPoint>) {
    if (points.isEmpty()) return
    // The whole batch goes through one append call. A write cut short leaves a partial last line,
    // which parsePoints drops.
    val chunk = buildString { for (p in points) appendPointLine(p) }
    files.append(POINTS, chunk)
  }

  /** Загружает недосохранённую тренировку; null — файла нет, версия чужая или header битый. */
  fun load(): SavedWorkout? {
    val headerText = files.read(HEADER) ?: return null
    val header = runCatching {
      json.decodeFromString(WorkoutSessionHeader.serializer(), headerText)
    }.getOrNull() ?: return null
    // A header of another version discards the saved points as well.
    if (header.version != VERSION) return null
    // A missing points file gives an empty track.
    val pointsText = files.read(POINTS).orEmpty()
    return SavedWorkout(header, parsePoints(pointsText))
  }

  /** Стирает оба файла. */
  fun clear() {
    files.delete(HEADER)
    files.delete(POINTS)
  }

  companion object {
    const val HEADER = "session.json"
    const val POINTS = "points.csv"
    const val VERSION = 2
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Every line has five fields. The comma before altitude is written even when altitude is null,
     * which leaves the last field empty.
     */
    internal fun StringBuilder.appendPointLine(p: TrackPoint) {
      append(p.lat).append(',').append(p.lng).append(',').append(p.tsMs)
        .append(',').append(p.accuracyM).append(',')
      p.altitudeM?.let { append(it) }
      append('\n')
    }

    internal fun parsePoints(text: String): List<TrackPoint> {
      // Запись могла прерваться посреди строки — отбрасываем неполный хвост.
      val body = if (text.endsWith('\n')) text else text.substringBeforeLast('\n', "")
      return body.lineSequence().mapNotNull { line ->
        val parts = line.split(',')
        if (parts.size != 5) return@mapNotNull null
        val lat = parts[0].toDoubleOrNull() ?: return@mapNotNull null
        val lng = parts[1].toDoubleOrNull() ?: return@mapNotNull null
        val tsMs = parts[2].toLongOrNull() ?: return@mapNotNull null
        val acc = parts[3].toFloatOrNull() ?: return@mapNotNull null
        val alt = if (parts[4].isEmpty()) null else (parts[4].toDoubleOrNull()
          ?: return@mapNotNull null)
        TrackPoint(lat, lng, tsMs, acc, alt)
      }.toList()
    }
  }
}
