package com.rensavan.feature.safetynotice

import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.safetynotice.api.dto.VideoViewRequest
import com.rensavan.feature.safetynotice.data.SafetyNoticeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Safety-notice orchestration.
 *
 * [checkOnce] fetches the triggers exactly once (gated by [checked]) and surfaces the
 * highest-priority (lowest priority value) trigger as a [PendingNotice]; [recordDismiss]
 * posts a view record whether the user watched the clip or skipped it. Whether it is
 * night is derived locally from [clock].
 */
internal class SafetyNoticeOrchestrator(
    private val repository: SafetyNoticeRepository,
    private val scope: CoroutineScope,
    private val clock: () -> Long = ::epochMillis,
) {
    private var checked = false

    /**
     * Fetches the triggers once. Subsequent calls after the first are no-ops
     * that return null. Returns the highest-priority pending notice, or null if no
     * trigger fires (or the call fails).
     */
    suspend fun checkOnce(): PendingNotice? {
        if (checked) return null
        // Set before the fetch, so a failed or empty fetch is never retried, and a call made while
        // this one is suspended also gets null.
        checked = true

        val isNight = isNight()
        val result = repository.triggers(currentCity = null, isNight = isNight)
        val response = result.getOrNull() ?: return null
        // Lowest priority value wins. On a tie the first trigger in the response is kept, and an
        // empty list gives null.
        val top = response.triggers.minByOrNull { it.priority } ?: return null

        return PendingNotice(scene = top.scene, videoVersion = top.videoVersion)
    }

    /**
     * Records a video view result for [notice]. [watched] = true → `WATCHED`; false → `SKIPPED`.
     * Uses the notice's videoVersion if present, falling back to a default constant,
     * and passes the notice's scene.
     */
    fun recordDismiss(notice: PendingNotice, watched: Boolean) {
        // Fire-and-forget: the caller does not wait, and the outcome of recordView is not
        // inspected.
        scope.launch {
            repository.recordView(
                VideoViewRequest(
                    videoVersion = notice.videoVersion ?: DEFAULT_VIDEO_VERSION,
                    status = if (watched) "WATCHED" else "SKIPPED",
                    triggeredScene = notice.scene,
                ),
            )
        }
    }

    internal fun isNight(): Boolean {
        val hour = Instant.fromEpochMilliseconds(clock())
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .hour
        // The window wraps midnight, so the checks are joined with OR: hours 22, 23 and 0 through
        // 5 are night, and 6 through 21 are not.
        return hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR
    }

    internal companion object {
        // Local night window [22:00, 06:00).
        private const val NIGHT_START_HOUR = 22
        private const val NIGHT_END_HOUR = 6
        // Fallback when a notice has no videoVersion.
        const val DEFAULT_VIDEO_VERSION = "general_v1"
    }
}
