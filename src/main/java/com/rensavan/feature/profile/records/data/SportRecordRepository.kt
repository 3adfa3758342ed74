package com.rensavan.feature.profile.records.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.profile.records.api.SportRecordRemote
import com.rensavan.feature.profile.records.api.dto.CreatePostRequest
import com.rensavan.feature.profile.records.api.dto.PatchRecordRequest
import com.rensavan.feature.profile.records.api.dto.SportRecordDto
import com.rensavan.feature.profile.records.data.model.RecordCategory
import com.rensavan.feature.profile.records.data.model.RecordFilter
import com.rensavan.feature.profile.records.data.model.RecordListPage
import com.rensavan.feature.profile.records.data.model.RecordPartner
import com.rensavan.feature.profile.records.data.model.RecordType
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.stats.toDomain
import com.rensavan.feature.route.stats.toDto
import com.rensavan.feature.route.track.stats.WorkoutStats

/**
 * 运动记录仓库：统一把异常翻译为 [SbErrorException]，并把 wire DTO 转领域模型。
 */
class SportRecordRepository(
    private val remote: SportRecordRemote,
    private val bus: ErrorEventBus,
) {

    /**
     * Fetches one page of records for the filter's query, and the cursor is passed through
     * unchanged. A failure is recorded but not emitted on the bus, so the caller learns of a list
     * error only through the Result.
     */
    suspend fun list(filter: RecordFilter, cursor: String? = null): Result<RecordListPage> = runCatching {
        val page = remote.list(filter.query, cursor)
        RecordListPage(
            records = page.records.map { it.toDomain() },
            hasMore = page.hasMore,
        )
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) }
    }

    suspend fun createPost(
        sportType: String? = null,
        text: String? = null,
        imageUrls: List<String> = emptyList(),
        locationText: String? = null,
        locationLat: Double? = null,
        locationLng: Double? = null,
        durationMinutes: Int? = null,
        visibility: RecordVisibility = RecordVisibility.PUBLIC,
        category: RecordCategory = RecordCategory.NONE,
        inSquare: Boolean = false,
    ): Result<SportRecord> = runCatching {
        // The returned SportRecord is built from the remote's response, not from the arguments
        // passed in.
        remote.createPost(
            CreatePostRequest(
                sportType = sportType,
                text = text,
                imageUrls = imageUrls,
                locationText = locationText,
                locationLat = locationLat,
                locationLng = locationLng,
                durationMinutes = durationMinutes,
                visibility = visibility.name,
                category = category.name,
                inSquare = inSquare
            )
        ).toDomain()
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message); bus.emit(e.error) }
    }

    /**
     * Every editable field defaults to null, including imageUrls, where createPost defaults to an
     * empty list. All six values go into PatchRecordRequest whether or not the caller supplied
     * them.
     */
    suspend fun patch(
        id: String,
        text: String? = null,
        imageUrls: List<String>? = null,
        locationText: String? = null,
        locationLat: Double? = null,
        locationLng: Double? = null,
        durationMinutes: Int? = null,
    ): Result<SportRecord> = runCatching {
        // The record id travels as a separate argument and is not part of the request body.
        remote.patch(
            id,
            PatchRecordRequest(
                text = text, imageUrls = imageUrls,
                locationText = locationText, locationLat = locationLat,
                locationLng = locationLng, durationMinutes = durationMinutes,
            ),
        ).toDomain()
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message); bus.emit(e.error) }
    }

    /**
     * Success carries no record. Failures take the same record-and-emit path as the other write
     * methods.
     */
    suspend fun delete(id: String): Result<Unit> = runCatching { remote.delete(id) }
        .recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message); bus.emit(e.error) } }

    /**
     * The visibility goes out as its enum constant name, and the result is the record as the
     * remote returns it after the change.
     */
    suspend fun setVisibility(id: String, visibility: RecordVisibility): Result<SportRecord> = runCatching {
        remote.setVisibility(id, visibility.name).toDomain()
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message); bus.emit(e.error) }
    }

    /**
     * Delegates to remote.setPin with the flag unchanged and converts the record that comes back.
     */
    suspend fun setPinned(id: String, pinned: Boolean): Result<SportRecord> = runCatching {
        remote.setPin(id, pinned).toDomain()
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message); bus.emit(e.error) }
    }

    /**
     * Delegates to remote.setSquare. Both true and false go through this one call, so it both adds
     * a record to the square and removes it.
     */
    suspend fun setInSquare(id: String, inSquare: Boolean): Result<SportRecord> = runCatching {
        remote.setSquare(id, inSquare).toDomain()
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message); bus.emit(e.error) }
    }

    /**
     * Lists another user's records by userId, and the cursor is passed through unchanged. As in
     * list, a failure is recorded but not emitted on the bus.
     */
    suspend fun publicList(userId: String, cursor: String? = null, squareOnly: Boolean = false): Result<RecordListPage> = runCatching {
        // squareOnly true sends the filter string "square", while false sends null, so no filter
        // value is given.
        val page = remote.publicList(userId, cursor, if (squareOnly) "square" else null)
        // Builds the page the same way list does, so the same per-record fallbacks apply.
        RecordListPage(records = page.records.map { it.toDomain() }, hasMore = page.hasMore)
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) }
    }

    /**
     * 发布带轨迹的动态：不带地点与时长字段，category 不传；[trackBreaks] 为空时不发送。
     */
    suspend fun createGpsTrack(
        sportType: String? = null,
        trackJson: String,
        distanceM: Int,
        paceSecPerKm: Int,
        startedAtMs: Long,
        endedAtMs: Long,
        sourceRouteId: String? = null,
        text: String? = null,
        imageUrls: List<String> = emptyList(),
        elapsedSec: Int? = null,
        visibility: RecordVisibility = RecordVisibility.PUBLIC,
        inSquare: Boolean = false,
        trackBreaks: List<Int> = emptyList(),
        trackStats: WorkoutStats? = null,
    ): Result<SportRecord> = runCatching {
        // Uses the same endpoint as createPost. Location, duration and category are left at the
        // request's defaults. The millisecond timestamps go into startedAtMs and endedAtMs unchanged.
        remote.createPost(
            CreatePostRequest(
                sportType = sportType,
                text = text,
                imageUrls = imageUrls,
                visibility = visibility.name,
                inSquare = inSquare,
                trackJson = trackJson,
                distanceM = distanceM,
                paceSecPerKm = paceSecPerKm,
                startedAtMs = startedAtMs,
                endedAtMs = endedAtMs,
                sourceRouteId = sourceRouteId,
                elapsedSec = elapsedSec,
                trackBreaks = trackBreaks.ifEmpty { null },
                trackStats = trackStats?.toDto(),
            ),
        ).toDomain()
    }.recoverCatching { mapThrowable(it) }.onFailure {
        (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message); bus.emit(e.error) }
    }
}

/** 将服务端 DTO 转成 [SportRecord]（含合法性拦截，坏数据降级而非崩溃） */
fun SportRecordDto.toDomain(): SportRecord = SportRecord(
    id = id,
    type = runCatching { RecordType.valueOf(type) }.getOrDefault(RecordType.MANUAL_POST),
    sportType = sportType,
    partner = partner?.let { RecordPartner(it.uid, it.nickname, it.avatarUrl) },
    text = text,
    imageUrls = imageUrls,
    locationText = locationText,
    locationLat = locationLat,
    locationLng = locationLng,
    durationMinutes = durationMinutes,
    sessionDate = sessionDate,
    reviewStatus = reviewStatus,
    visibility = runCatching { RecordVisibility.valueOf(visibility) }
        .getOrDefault(RecordVisibility.PUBLIC),
    pinned = pinned,
    category = runCatching { RecordCategory.valueOf(category) }
        .getOrDefault(RecordCategory.NONE),
    inSquare = inSquare,
    trackJson = trackJson,
    distanceM = distanceM,
    paceSecPerKm = paceSecPerKm,
    sourceRouteId = sourceRouteId,
    elapsedSec = elapsedSec,
    trackBreaks = trackBreaks,
    trackStats = trackStats?.toDomain(),
)
