/*
 * Wraps the remote profile, preference, block and report calls so that each returns a Kotlin
 * Result holding domain models built from the response DTOs. Every method runs its request inside
 * runCatching and then passes any failure to mapThrowable inside recoverCatching, so whatever
 * mapThrowable throws becomes the failure. Each method records an SbErrorException failure with
 * DiagRecorder. Only editProfile, block and report also emit the error to the ErrorEventBus; the
 * other methods leave showing it to the caller.
 */
package com.rensavan.feature.profile.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.profile.api.ProfileRemote
import com.rensavan.feature.profile.api.dto.AvatarUpdateRequest
import com.rensavan.feature.profile.api.dto.BlockRequest
import com.rensavan.feature.profile.api.dto.ProfileEditRequest
import com.rensavan.feature.profile.api.dto.ReportRequest
import com.rensavan.feature.profile.api.dto.SportPreferenceDto
import com.rensavan.feature.profile.api.dto.SportPreferencesPutRequest
import com.rensavan.feature.profile.data.model.BlockedUser
import com.rensavan.feature.profile.data.model.PublicProfile
import com.rensavan.feature.profile.data.model.SelfProfile
import com.rensavan.feature.profile.data.model.SportPref

/**
 * When no bus is passed in, the repository builds its own ErrorEventBus with a new ErrorMapper.
 * Errors emitted by editProfile, block and report then reach only listeners of that private
 * instance, unless a shared bus is injected here.
 */
class ProfileRepository(
    private val remote: ProfileRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {
    /**
     * 查看他人主页。
     * 不主动 emit ErrorEventBus。
     */
    suspend fun viewProfile(userId: String): Result<PublicProfile> =
        runCatching { remote.viewProfile(userId).toDomain() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /** 自己资料 + 体育偏好。 */
    suspend fun me(): Result<SelfProfile> =
        runCatching {
            // The user request and the preferences request run one after the other. If the second
            // one throws, the whole Result fails, even though the user data was already fetched.
            val u = remote.me()
            val prefs = remote.sportPreferences().preferences.map { SportPref(it.sportType, it.skillLevel) }
            SelfProfile(
                userId = u.id,
                nickname = u.nickname,
                avatarUrl = u.avatarUrl,
                gender = u.gender,
                city = u.city,
                verifyLevel = u.verifyLevel,
                sportPreferences = prefs,
                coverUrl = u.coverUrl,
            )
        }.recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * The returned profile joins the avatar update response with a fresh preferences request. If
     * that request fails, the Result is a failure even though the avatar request itself succeeded.
     */
    suspend fun updateAvatar(avatarUrl: String): Result<SelfProfile> =
        runCatching {
            val u = remote.updateAvatar(AvatarUpdateRequest(avatarUrl))
            val prefs = remote.sportPreferences().preferences.map { SportPref(it.sportType, it.skillLevel) }
            SelfProfile(
                userId = u.id, nickname = u.nickname, avatarUrl = u.avatarUrl,
                gender = u.gender, city = u.city, verifyLevel = u.verifyLevel,
                sportPreferences = prefs, coverUrl = u.coverUrl,
            )
        }.recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /** coverUrl 为可选参数，默认 null。 */
    suspend fun editProfile(nickname: String, city: String, coverUrl: String? = null): Result<SelfProfile> =
        runCatching {
            val u = remote.editProfile(ProfileEditRequest(nickname, city, coverUrl))
            // sportPreferences is always empty here because this method makes no preferences
            // request. This profile therefore does not carry the user's stored preferences.
            SelfProfile(
                userId = u.id, nickname = u.nickname, avatarUrl = u.avatarUrl,
                gender = u.gender, city = u.city, verifyLevel = u.verifyLevel,
                sportPreferences = emptyList(),
                coverUrl = u.coverUrl,
            )
        }.recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * Only reads and maps the list, with no bus emit. For example, two DTOs become two SportPref
     * values in the same order.
     */
    suspend fun sportPreferences(): Result<List<SportPref>> =
        runCatching { remote.sportPreferences().preferences.map { SportPref(it.sportType, it.skillLevel) } }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Sends the whole list in one PUT request and returns the list from the server's response, not
     * the input. An empty items list is sent as an empty request list.
     */
    suspend fun putSportPreferences(items: List<SportPref>): Result<List<SportPref>> =
        runCatching {
            val req = SportPreferencesPutRequest(items.map { SportPreferenceDto(it.sportType, it.skillLevel) })
            remote.putSportPreferences(req).preferences.map { SportPref(it.sportType, it.skillLevel) }
        }.recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Emits failures to the bus, unlike unblock below, so a failed block is shown by the shared
     * error handler.
     */
    suspend fun block(userId: String): Result<Unit> =
        runCatching { remote.block(BlockRequest(userId)); Unit }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * Passes the raw userId to the remote call, not a request body. Failures are only recorded,
     * not emitted.
     */
    suspend fun unblock(userId: String): Result<Unit> =
        runCatching { remote.unblock(userId); Unit }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Maps each entry field by field into BlockedUser and keeps the server's order.
     */
    suspend fun blockList(): Result<List<BlockedUser>> =
        runCatching {
            remote.listBlocks().blocks.map { BlockedUser(it.userId, it.nickname, it.avatarUrl, it.blockedAt) }
        }.recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * detail may be null and is passed into ReportRequest unchanged. Failures are both recorded
     * and emitted to the bus.
     */
    suspend fun report(userId: String, category: String, detail: String?): Result<Unit> =
        runCatching { remote.report(ReportRequest(userId, category, detail)); Unit }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }
}
