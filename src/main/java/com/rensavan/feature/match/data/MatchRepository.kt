/*
 * Wraps each MatchRemote call for sport preferences, candidate recall and invites in the same
 * Result pipeline. The remote call and the DTO-to-model mapping run inside runCatching. Any
 * failure goes through mapThrowable via recoverCatching, and an SbErrorException that comes out is
 * logged to DiagRecorder. Mapping errors thrown by safeEnum are raised inside runCatching, so they
 * take the same path as network errors. The class keeps no mutable state of its own beyond the
 * shared ErrorEventBus used by the broadcasting methods.
 */
package com.rensavan.feature.match.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.match.api.MatchRemote
import com.rensavan.feature.match.api.dto.CandidateDto
import com.rensavan.feature.match.api.dto.CreateInviteRequest
import com.rensavan.feature.match.api.dto.InviteDto
import com.rensavan.feature.match.api.dto.RecallRequest
import com.rensavan.feature.match.api.dto.SportPreferenceDto
import com.rensavan.feature.match.api.dto.SportPreferencesPutRequest
import com.rensavan.feature.match.data.model.Candidate
import com.rensavan.feature.match.data.model.Invite
import com.rensavan.feature.match.data.model.InviteStatus
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportPreference
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import com.rensavan.feature.match.invite.plan.InvitePlanFields

/**
 * 运动匹配仓库。
 *
 * 约定：
 * - API 层 DTO <-> 模型 类型映射只在 [toModel] 内完成，**遇到未识别的技能/性别/状态枚举抛 SbErrorException**；
 *   未识别的运动类型归为 [SportType.OTHER]。
 * - `createInvite` 对 BLANK 的 note 归一成 null；非空 note 原文透传给 API。
 * - `accept` / `reject` / `cancel` 在错误路径把 SbError emit 到 [ErrorEventBus]，同时也 Result.failure 给调用方。
 *
 * 所有失败都经 [mapThrowable] 转成 `SbErrorException(SbError)`，并记录到 [DiagRecorder]。
 */
open class MatchRepository(
    private val remote: MatchRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {

    /**
     * Returns the server's whole preference list. A single entry with an unrecognised skill level
     * fails the entire call instead of being dropped, while an unknown sport is kept as OTHER.
     */
    suspend fun getPreferences(): Result<List<SportPreference>> =
        runCatching { remote.getPreferences().preferences.map { it.toModel() } }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * The result is built from the server's response, not from items, so callers see what the
     * server stored. An empty items list is sent as an empty preferences array.
     */
    suspend fun savePreferences(items: List<SportPreference>): Result<List<SportPreference>> =
        runCatching {
            // Enums go over the wire by their Kotlin constant name, so an item whose sport is
            // OTHER is sent as the string "OTHER".
            remote.putPreferences(
                SportPreferencesPutRequest(
                    preferences = items.map { SportPreferenceDto(it.sportType.name, it.skillLevel.name) },
                )
            ).preferences.map { it.toModel() }
        }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * page is forwarded unchanged with no range check, and hasMore comes straight from the
     * server's response.
     */
    suspend fun recall(
        sport: SportType,
        level: SkillLevel,
        target: TargetGender,
        page: Int,
    ): Result<RecallResult> =
        runCatching {
            // sport, level and target are all sent as their enum constant names.
            val resp = remote.recall(
                RecallRequest(sport.name, level.name, target.name, page)
            )
            // Every candidate goes through strict mapping, so one candidate with an unknown gender
            // or skill level turns the whole page into a failure.
            RecallResult(resp.candidates.map { it.toModel() }, resp.hasMore)
        }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Unlike the other methods this one is open, so a subclass can replace just this call. On
     * success it returns the id the server gives the new invite.
     */
    open suspend fun createInvite(
        toUserId: String,
        sport: SportType,
        note: String?,
        plan: InvitePlanFields = InvitePlanFields(),
    ): Result<String> =
        runCatching {
            // Example: null, "" and "   " all become null, while " hi " is kept with its
            // surrounding spaces.
            val normalized = note?.takeUnless { it.isBlank() }
            // The plan fields are copied one to one. When the default InvitePlanFields() is used,
            // whatever defaults that class holds are sent.
            remote.createInvite(
                CreateInviteRequest(
                    toUserId = toUserId,
                    sportType = sport.name,
                    note = normalized,
                    scheduledAtMs = plan.scheduledAtMs,
                    locationKind = plan.locationKind,
                    locationText = plan.locationText,
                    locationLat = plan.locationLat,
                    locationLng = plan.locationLng,
                    routeId = plan.routeId,
                    venueId = plan.venueId,
                    venueOrderId = plan.venueOrderId,
                    payMode = plan.payMode,
                )
            ).id
        }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * page is forwarded as is. An invite with an unknown status fails the whole list, but an
     * unknown sport is kept as OTHER.
     */
    suspend fun listInvites(outgoing: Boolean, page: Int): Result<List<Invite>> =
        runCatching {
            // The server expects exactly these two direction strings.
            remote.listInvites(
                direction = if (outgoing) "outgoing" else "incoming",
                page = page,
            ).invites.map { it.toModel() }
        }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * 返回会话 id；失败时把结构化 SbError emit 给 [ErrorEventBus]。
     */
    suspend fun accept(id: String): Result<String?> =
        runCatching { remote.accept(id).conversationId }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * 与 [accept] 相同，但不向 [ErrorEventBus] 广播错误事件。
     */
    suspend fun acceptLocal(id: String): Result<String?> =
        runCatching { remote.accept(id).conversationId }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * The response is ignored and Unit is returned on success. On failure the error is logged
     * first and then emitted to the bus.
     */
    suspend fun reject(id: String): Result<Unit> =
        runCatching { remote.reject(id); Unit }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * Same flow as reject, including the bus emit; there is no local-only variant as there is for
     * accept.
     */
    suspend fun cancel(id: String): Result<Unit> =
        runCatching { remote.cancel(id); Unit }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    // ---- DTO <-> Model 映射（未知枚举显式抛 SbErrorException，运动类型除外） ----

    private fun SportPreferenceDto.toModel(): SportPreference =
        SportPreference(
            sportType = sportOrOther(sportType),
            skillLevel = safeEnum<SkillLevel>(skillLevel),
        )

    /**
     * Gender and skill level are checked strictly; all other fields are copied as received.
     */
    private fun CandidateDto.toModel(): Candidate =
        Candidate(
            userId = userId,
            nickname = nickname,
            gender = safeEnum<Gender>(gender),
            city = city,
            skillLevel = safeEnum<SkillLevel>(skillLevel),
            lastActiveAt = lastActiveAt,
            matchScore = matchScore,
            verifyLevel = verifyLevel,
            avatarUrl = avatarUrl,
            isStudent = isStudent,
            universityName = universityName,
            sameUniversity = sameUniversity,
        )

    /**
     * Only status is strict here; sportType falls back to OTHER, and every other field is copied
     * as received.
     */
    private fun InviteDto.toModel(): Invite =
        Invite(
            id = id,
            fromUserId = fromUserId,
            toUserId = toUserId,
            sportType = sportOrOther(sportType),
            note = note,
            status = safeEnum<InviteStatus>(status),
            conversationId = conversationId,
            createdAt = createdAt,
            expiresAt = expiresAt,
            peerNickname = peerNickname,
            peerAvatarUrl = peerAvatarUrl,
            scheduledAtMs = scheduledAtMs,
            locationKind = locationKind,
            locationText = locationText,
            locationLat = locationLat,
            locationLng = locationLng,
            routeId = routeId,
            routeName = routeName,
            venueId = venueId,
            venueName = venueName,
            venueAddress = venueAddress,
            slotStartAtMs = slotStartAtMs,
            slotEndAtMs = slotEndAtMs,
            payMode = payMode,
        )

    /**
     * reified lets enumValueOf resolve T at each call site, and inline is required for reified.
     * The thrown SbErrorException is caught by the caller's runCatching.
     */
    private inline fun <reified T : Enum<T>> safeEnum(name: String): T =
        try {
            // Matching is exact and case-sensitive on the constant name, so a lowercase spelling
            // of a valid constant still throws.
            enumValueOf<T>(name)
        } catch (e: IllegalArgumentException) {
            // 未识别的枚举不退回默认值，抛 UNKNOWN_ERROR。
            throw SbErrorException(
                SbError(
                    code = "UNKNOWN_ERROR",
                    message = "未识别枚举: $name",
                )
            )
        }

    /**
     * Scans entries with an exact name comparison and returns OTHER for any name not listed,
     * including a different-case spelling. It never throws.
     */
    private fun sportOrOther(name: String): SportType =
        SportType.entries.firstOrNull { it.name == name } ?: SportType.OTHER
}
