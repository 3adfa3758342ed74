package com.rensavan.feature.route.replay

import com.rensavan.core.network.SbJson
import com.rensavan.feature.route.replay.api.ReplayDto
import com.rensavan.feature.route.track.segmentsOf
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Maps the API DTO to [ReplayData]. The viewer (or, failing that, the owner) gets colour index 0;
 * the other members cycle through 1..4.
 */
fun ReplayDto.toReplayData(): ReplayData {
    val vi = members.indexOfFirst { it.isViewer }
    val oi = members.indexOfFirst { it.isOwner }
    // The viewer is preferred and the owner is the fallback. If neither exists, hi is -1 and every
    // member takes a palette colour.
    val hi = if (vi >= 0) vi else oi
    // The counter advances only for members other than the highlighted one, so colours 1..4 run
    // without gaps. The fifth such member wraps back to 1.
    var palette = 0
    return ReplayData(
        recordId = recordId,
        kind = kind,
        title = title,
        sessionAtMs = sessionAtMs,
        members = members.mapIndexed { index, dto ->
            val elapsed = resolveElapsedSec(dto.elapsedSec, dto.distanceM, dto.paceSecPerKm, dto.startedAtMs, dto.endedAtMs)
            ReplayMember(
                userId = dto.userId, recordId = dto.recordId, nickname = dto.nickname,
                avatarUrl = dto.avatarUrl, gender = dto.gender,
                isViewer = dto.isViewer, isOwner = dto.isOwner, hasTrack = dto.hasTrack,
                segments = timedSegments(dto.segments, dto.startedAtMs, elapsed),
                distanceM = dto.distanceM, elapsedSec = elapsed, paceSecPerKm = dto.paceSecPerKm,
                colorIndex = if (index == hi) 0 else ((palette++) % 4) + 1,
            )
        },
    )
}

/**
 * Builds a one-member SOLO replay from a record's track JSON (a list of coordinate lists). Returns
 * null when there is no track, it fails to decode, or it yields no segments.
 */
fun singleTrackReplay(
    recordId: String,
    trackJson: String?,
    distanceM: Int?,
    elapsedSec: Int?,
    paceSecPerKm: Int?,
    trackBreaks: List<Int> = emptyList(),
): ReplayData? {
    val raw = runCatching {
        // The return inside the inline lambda exits singleTrackReplay, so a null trackJson returns
        // null directly. Decoding errors are caught and also give null.
        SbJson.instance.decodeFromString(ListSerializer(ListSerializer(Double.serializer())), trackJson ?: return null)
    }
        .getOrNull() ?: return null
    val elapsed = resolveElapsedSec(elapsedSec, distanceM, paceSecPerKm)
    val segments = timedSegments(
        segmentsOf(raw, trackBreaks), baseMs = 0L, durationSec = elapsed,
    )
    // An empty coordinate list yields no segments, and this path returns null.
    if (segments.isEmpty()) return null
    val member = ReplayMember(
        userId = "", recordId = recordId, nickname = null, avatarUrl = null, gender = null,
        isViewer = true, isOwner = true, hasTrack = true,
        segments = segments, distanceM = distanceM, elapsedSec = elapsed,
        paceSecPerKm = paceSecPerKm, colorIndex = 0,
    )
    return ReplayData(recordId = recordId, kind = "SOLO", title = null, sessionAtMs = null, members = listOf(member))
}
