/*
 * Records a GPS workout as a state machine that moves from IDLE to RECORDING, between RECORDING
 * and PAUSED, and then to FINISHED, all kept in one UI state flow. Each point from the tracker's
 * update flow is drift-filtered, then folded into distance, elapsed time, pace, elevation and
 * current pace. When a recorder is injected, start calls begin, each accepted point goes to
 * onPoint, phase changes write checkpoints and tick sends heartbeats. After a process restart,
 * restoreInterrupted loads the saved session and rebuilds it as PAUSED or FINISHED. Following a
 * route adds off-course and turn announcements, and an optional uid flow drops the session if the
 * account changes mid-recording.
 */
package com.rensavan.feature.route.track

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM
import com.rensavan.feature.route.track.session.SavedWorkout
import com.rensavan.feature.route.track.session.WorkoutSessionHeader
import com.rensavan.feature.route.track.session.WorkoutSessionRecorder
import com.rensavan.feature.route.track.stats.WorkoutStatsCalculator
import com.rensavan.feature.route.track.stats.currentPaceSecPerKm
import com.rensavan.feature.route.track.stats.currentSpeedMps
import com.rensavan.feature.route.track.stats.gpsLevel
import com.rensavan.feature.route.track.ui.MapViewMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.round
import kotlin.math.roundToLong

/**
 * 记录 ViewModel。把 [RouteTracker] 的点流接成状态机，并做逐点去漂（丢点、
 * 不累计距离）。跟随路线（偏离/转弯提示）与语音/震动也在这里接线。
 *
 * 持久化：[session] 非 null 时，每个被接受的点交给录制器、状态迁移时打 checkpoint、
 * [tick] 带心跳；进程重启后由 [restoreInterrupted] 找回未完成的会话。
 * 绑定活动（[setBindTarget]）记入快照，保存时随载荷提交。
 */
class RouteRecordViewModel(
    private val tracker: RouteTracker,
    private val vibrator: Vibrator? = null,
    private val speaker: Speaker? = null,
    /** 路线库：检测功能开关用（关闭时 listMine 返回错误码 FEATURE_DISABLED）。 */
    private val routeRepository: RouteRepository? = null,
    private val now: () -> Long = { epochMillis() },
    /** 初始运动类型。 */
    initialSportType: String? = null,
    /** 会话录制器；null 表示不持久化（纯内存）。 */
    private val session: WorkoutSessionRecorder? = null,
    /**
     * 当前账号 uid 流：录制中换号 → 停止追踪并清空会话。
     * 未注入则不做身份守卫。
     */
    currentUid: Flow<String?>? = null,
) : ViewModel() {

    /** 最近一次已知账号 uid；start 时用它钉归属。 */
    private var latestUid: String? = null

    /** 录制归属账号 uid（start/恢复时钉）。null = 空闲会话未绑人。 */
    private var recordingOwner: String? = null

    // Phase, points, segment breaks and every derived figure live in this one state, and each
    // change goes through update/copy, so collectors never see points and distance out of step.
    private val _ui = MutableStateFlow(RecordUiState())
    val ui: StateFlow<RecordUiState> = _ui.asStateFlow()

    // ---- 运动类型（决定速度上限与播报动词）----
    var sportType: String? = initialSportType

    // ---- 绑活动（记入快照，保存时提交）----
    private val _bindTarget = MutableStateFlow<BindTarget?>(null)
    val bindTarget: StateFlow<BindTarget?> = _bindTarget.asStateFlow()

    /** 非 null = 有上次未完成的运动待提示。 */
    private val _recovered = MutableStateFlow<RecoveredWorkout?>(null)
    val recovered: StateFlow<RecoveredWorkout?> = _recovered.asStateFlow()

    // 跟随态：跟随路线时建参考线；偏离仅在状态变化时播报+震一次
    private var followRouteId: String? = null
    // Fed the distance from each accepted point to the reference path. Its boolean result is
    // compared with wasOffCourse, so the buzz and speech fire only on the transition into
    // off-course.
    private val offCourseDetector = OffCourseDetector()
    private var wasOffCourse = false
    // Highest whole kilometre already spoken. Restore sets it to distance / 1000, so a restored
    // 2350 m will not re-announce 1 and 2.
    private var lastAnnouncedKm = 0
    // 转弯预告：跟随路线 path 的转弯点 + 播报去重。
    private var turns: List<TurnPoint> = emptyList()
    // Holds the TurnPoint.index values already spoken, so each turn is announced at most once per
    // followed route. It is cleared whenever turns is recomputed.
    private val announcedTurns = mutableSetOf<Int>()

    init {
        if (currentUid != null) {
            viewModelScope.launch {
                // The session is dropped only when all of these hold: the new uid is non-null, an
                // owner is pinned, the two differ, and the phase is not IDLE. A logout to null
                // therefore keeps the session.
                currentUid.distinctUntilChanged().collect { uid ->
                    latestUid = uid
                    val owner = recordingOwner
                    // IDLE 不算「录制中」；首个 start 之前 owner=null 也不触发。
                    if (uid != null && owner != null && uid != owner && _ui.value.phase != RecordPhase.IDLE) {
                        // 换号：停追踪并清空会话
                        DiagRecorder.record("WORKOUT", "account switched, drop session")
                        // Stops the tracker first, then reset cancels the collector, clears the
                        // recorder's stored session and unpins the owner.
                        tracker.stop()
                        reset()
                    }
                }
            }
        }
    }

    // 地图展示模式；start 时重置为跟随
    var preferredMapMode: MapViewMode = MapViewMode.FOLLOW

    // ---- 暂停分段：resume 后下一个被接受的点作为新段起点记入断点 ----
    private var newSegmentPending = false
    // Elapsed time is always (now - startedAtMs - totalPausedMs) / 1000. For example, a start at 0
    // and a 60_000 ms pause give 540 s at 600_000.
    private var startedAtMs: Long = 0
    private var pausedAtMs: Long = 0
    private var totalPausedMs: Long = 0
    // Anchor for the drift filter and for distance increments. It is null before the first
    // accepted point, and applyRestored sets it to the last restored point.
    private var lastAccepted: TrackPoint? = null
    // ---- 精确距离 + 最近一次定位 ----
    private var distanceExactM = 0.0
    private var lastFixAccuracyM: Float? = null
    private var lastFixAtMs: Long? = null
    private var collectJob: Job? = null
    private var endedAtMs: Long = 0
    /** true = 会话由恢复得来、tracker 未在运行，继续前须重启追踪服务。 */
    var trackerNeedsStart = false
        private set

    /** 恢复扫描进行中；期间不允许 start。 */
    private val _restoring = MutableStateFlow(false)
    val restoring: StateFlow<Boolean> = _restoring.asStateFlow()

    /** 切换绑定活动。仅 IDLE 时可换目标，录制/暂停中只能清空；非 IDLE 时记入快照。 */
    fun setBindTarget(t: BindTarget?) {
        // A null target is always applied, but a non-null one only while IDLE. A checkpoint is
        // written in every non-IDLE phase, FINISHED included.
        if (t == null || _ui.value.phase == RecordPhase.IDLE) {
            _bindTarget.value = t
        }
        if (_ui.value.phase != RecordPhase.IDLE) {
            session?.checkpoint(sessionHeader())
        }
    }
    fun clearTargetIfIdle() {
        if (_ui.value.phase == RecordPhase.IDLE) _bindTarget.value = null
    }

    fun selectSport(name: String) {
        if (_ui.value.phase == RecordPhase.IDLE) {
            sportType = name
        }
    }

    /** 开始录制。 */
    fun start() {
        if (_ui.value.phase != RecordPhase.IDLE) return
        // Blocks start while a restore load is running, because applyRestored would otherwise
        // overwrite a fresh recording's state.
        if (_restoring.value) return // 恢复协程在途：等它扫完再录
        preferredMapMode = MapViewMode.FOLLOW
        startedAtMs = now()
        totalPausedMs = 0
        _ui.update { it.copy(phase = RecordPhase.RECORDING) }
        // If the uid flow has not emitted yet, latestUid is null, and the account-switch guard
        // stays inactive for this recording.
        recordingOwner = latestUid // 钉归属账号：录制期间换号由守护清空
        // begin runs before collectUpdates, so the recorder holds a header before the first
        // onPoint.
        session?.begin(sessionHeader())
        collectUpdates()
    }

    /** pause/resume 后都落盘 checkpoint。 */
    fun pause() {
        if (_ui.value.phase != RecordPhase.RECORDING) return
        pausedAtMs = now()
        // Freezes the displayed time at the pause moment. tick does nothing outside RECORDING, so
        // the value stays fixed until resume.
        refreshElapsed(pausedAtMs)
        _ui.update { it.copy(phase = RecordPhase.PAUSED) }
        session?.checkpoint(sessionHeader())
    }

    fun resume() {
        if (_ui.value.phase != RecordPhase.PAUSED) return
        // A pause at 100_000 resumed at 160_000 adds 60_000 ms to the excluded time.
        totalPausedMs += now() - pausedAtMs
        // The next accepted point is not compared with lastAccepted and adds no distance, so the
        // gap walked while paused is never counted.
        newSegmentPending = true
        _ui.update { it.copy(phase = RecordPhase.RECORDING) }
        session?.checkpoint(sessionHeader())
        // collectJob is null only for a restored session or after reset. A live session keeps its
        // collector through pauses.
        if (collectJob == null) {
            // 恢复出的会话还没有 collector：像 start() 一样起，新点接续到已恢复的点集。
            collectUpdates()
        }
    }

    /** 读取并清除「tracker 需要重启」标志。 */
    fun consumeTrackerRestart(): Boolean {
        val v = trackerNeedsStart
        trackerNeedsStart = false
        return v
    }

    fun stop() {
        // A restored session whose tracker was never restarted is settled at its pause time. Any
        // other session ends now and is announced.
        if (trackerNeedsStart) {
            // 恢复出的会话：按暂停时刻结算，不播报。
            finishRecovered()
        } else {
            stopAt(now(), announce = true)
        }
    }

    /**
     * 把恢复出的 PAUSED 会话结算为 FINISHED，时长止于暂停时刻。
     * 仅在 [trackerNeedsStart] 时生效，其他情况 no-op。
     */
    fun finishRecovered() {
        if (_ui.value.phase == RecordPhase.PAUSED && trackerNeedsStart) {
            trackerNeedsStart = false
            // endMs equals pausedAtMs here, so stopAt computes a pause tail of 0 and the time ends
            // exactly at the pause.
            stopAt(pausedAtMs, announce = false)
        }
    }

    /**
     * 结束录制于 [endMs]。暂停中结束时，暂停尾段不计入时长。
     * @param announce 是否播报「运动结束 + 完成度」
     */
    private fun stopAt(endMs: Long, announce: Boolean) {
        val phase = _ui.value.phase
        if (phase != RecordPhase.RECORDING && phase != RecordPhase.PAUSED) return
        endedAtMs = endMs
        // Worked example: a start at 0 with 60_000 ms paused, paused again at 600_000 and stopped
        // at 700_000. That gives a tail of 100_000 and (700000 - 60000 - 100000) / 1000 = 540 s.
        val pauseTail = if (phase == RecordPhase.PAUSED) endMs - pausedAtMs else 0L
        val elapsed = ((endMs - startedAtMs - totalPausedMs - pauseTail) / 1000).toInt().coerceAtLeast(0)
        val m = _ui.value.distanceM
        // Integer seconds per km: 540 s over 1800 m gives 300. Zero distance gives 0 instead of
        // dividing by zero.
        val pace = if (m > 0) elapsed * 1000 / m else 0
        // The collector is cancelled before FINISHED is set, so no later point can change the
        // final figures.
        collectJob?.cancel(); collectJob = null
        // 跟随路线时计算完成百分比
        val completion = _ui.value.referencePath.takeIf { it.size >= 2 }?.let {
            completionPercent(_ui.value.points.map { p -> LatLng(p.lat, p.lng) }, it)
        }
        _ui.update { it.copy(phase = RecordPhase.FINISHED, elapsedSec = elapsed, paceSecPerKm = pace, completionPercent = completion) }
        // The FINISHED header is persisted before speaking, so a kill during speech still restores
        // a finished session.
        session?.checkpoint(sessionHeader()) // 结束态先落盘
        if (announce) speaker?.speak(if (completion != null) "运动结束，完成度 $completion%" else "运动结束")
    }

    fun reset() {
        collectJob?.cancel(); collectJob = null
        startedAtMs = 0; pausedAtMs = 0; totalPausedMs = 0; endedAtMs = 0
        lastAccepted = null
        newSegmentPending = false; lastFixAccuracyM = null; lastFixAtMs = null
        distanceExactM = 0.0
        followRouteId = null; offCourseDetector.reset(); wasOffCourse = false; lastAnnouncedKm = 0
        turns = emptyList(); announcedTurns.clear()
        _bindTarget.value = null
        // Replaces the whole UI state, which also clears the reference path, featureOff and
        // completion. This means a followed route must be set again after reset.
        _ui.value = RecordUiState()
        trackerNeedsStart = false
        _recovered.value = null
        // Removes the persisted session, so a later restoreInterrupted after restart finds
        // Nothing.
        session?.clear()
        recordingOwner = null // 会话结束 → 解钉归属，空闲态再换号不触发守护
    }

    // ---- 恢复（进程重启后找回未完成会话）----

    /** 已完成过一次恢复检查。 */
    private var restoreChecked = false

    /**
     * 找回进程被杀前未完成的运动。[prompt] 为 true 时把结果交给 UI 提示；
     * 否则超出继续窗口的未完成会话直接结算。检查成功一次后不再重复（NotNow 时下次重试）。
     */
    fun restoreInterrupted(prompt: Boolean = true) {
        val s = session ?: return
        // Runs only once successfully, never alongside another load, and only from IDLE. Without a
        // recorder it returns at once.
        if (restoreChecked || _restoring.value || _ui.value.phase != RecordPhase.IDLE) return
        _restoring.value = true
        viewModelScope.launch {
            try {
                when (val r = s.load()) {
                    // restoreChecked stays false, so the next call tries to load again.
                    WorkoutSessionRecorder.LoadResult.NotNow -> Unit // 录制器未就绪 → 下次再试
                    WorkoutSessionRecorder.LoadResult.Nothing -> restoreChecked = true
                    is WorkoutSessionRecorder.LoadResult.Found -> {
                        restoreChecked = true
                        // The phase is checked again after the suspending load, because state may
                        // have changed while it ran.
                        if (_ui.value.phase == RecordPhase.IDLE) applyRestored(r.saved, prompt)
                    }
                }
            } finally {
                // Cleared in finally, so a throwing load cannot leave start blocked forever.
                _restoring.value = false
            }
        }
    }

    /** 隐藏恢复提示。 */
    fun dismissRecovered() {
        _recovered.value = null
    }

    /** 录制或暂停中立即落一次 checkpoint；其他阶段 no-op。 */
    fun flushSession() {
        val phase = _ui.value.phase
        if (phase == RecordPhase.RECORDING || phase == RecordPhase.PAUSED) session?.checkpoint(sessionHeader())
    }

    /** 把恢复出的会话灌回状态机：已结束的保持 FINISHED，未完成的恢复为 PAUSED 并标记需重启 tracker。 */
    private fun applyRestored(saved: SavedWorkout, prompt: Boolean) {
        val h = saved.header
        val pts = saved.points
        startedAtMs = h.startedAtMs
        totalPausedMs = h.totalPausedMs
        sportType = h.sportType
        followRouteId = h.sourceRouteId
        _bindTarget.value = h.bindTarget()
        recordingOwner = h.uid
        lastAccepted = pts.lastOrNull()          // 去漂从最后一点接续
        // Indices 0 or at least the point count cannot start a segment. With 10 points, breaks [0,
        // 4, 12] become [4].
        val breaks = h.breaks.filter { it in 1 until pts.size } // 丢弃越界断点
        // Distance is rebuilt from the saved points and valid breaks, not read from the header, so
        // it matches the restored points.
        distanceExactM = segmentDistanceM(pts, breaks)
        val m = distanceExactM.toInt()
        lastAnnouncedKm = m / 1000                // 防重播已报公里
        val finished = h.phase == "FINISHED"
        val elapsed: Int
        if (finished) {
            endedAtMs = h.endedAtMs
            elapsed = h.elapsedSec
        } else { // 未结束：时长止于「最后存活时刻 vs 最后一点」较晚者
            // Takes whichever is later, the last heartbeat or the last point. Time after the
            // process died is therefore not counted.
            val aliveAt = maxOf(h.aliveAtMs, pts.lastOrNull()?.tsMs ?: 0L)
            // 暂停中被杀则止于暂停时刻
            val cap = if (h.phase == "PAUSED" && h.pausedAtMs > 0) h.pausedAtMs else aliveAt
            pausedAtMs = cap
            elapsed = ((cap - startedAtMs - totalPausedMs) / 1000).toInt().coerceAtLeast(0)
            // The unfinished session comes back PAUSED. resume and stop check this flag to know
            // the tracker is not running.
            trackerNeedsStart = true             // 继续须重启追踪服务
        }
        _ui.value = RecordUiState(
            phase = if (finished) RecordPhase.FINISHED else RecordPhase.PAUSED,
            points = pts,
            distanceM = m,
            elapsedSec = elapsed,
            paceSecPerKm = if (m > 0) elapsed * 1000 / m else 0,
            breaks = breaks,
        )
        refreshElevation()
        // Rewrites the checkpoint so the filtered breaks and a fresh aliveAtMs are persisted.
        session?.checkpoint(sessionHeader())
        // 暂停不超过 CONTINUE_WINDOW_MS 的未完成会话才可继续
        val withinUsageWindow = !finished &&
            now() - pausedAtMs <= CONTINUE_WINDOW_MS
        DiagRecorder.record("WORKOUT", "restored ${h.phase} pts=${pts.size} m=$m prompt=$prompt")
        if (prompt) {
            _recovered.value = RecoveredWorkout(finished, sportType, m, elapsed, withinUsageWindow, startedAtMs)
        } else if (!finished && !withinUsageWindow) {
            finishRecovered()
        }
    }

    private fun sessionHeader(): WorkoutSessionHeader {
        val t = _bindTarget.value
        return WorkoutSessionHeader(
            // phase 以枚举名落盘
            phase = _ui.value.phase.name,
            startedAtMs = startedAtMs,
            totalPausedMs = totalPausedMs,
            pausedAtMs = pausedAtMs,
            endedAtMs = endedAtMs,
            elapsedSec = _ui.value.elapsedSec,
            sportType = sportType,
            bindKind = t?.kind,
            bindRefId = t?.refId,
            bindTitle = t?.title,
            sourceRouteId = followRouteId,
            aliveAtMs = now(), // 存活时间戳：每次落盘刷新
            breaks = _ui.value.breaks, // 段首点索引随快照落盘
        )
    }

    /** 按当前点（分段）刷新累计爬升与当前海拔。 */
    private fun refreshElevation() {
        val s = _ui.value
        val stats = WorkoutStatsCalculator.elevation(
            segmentsOf(s.points, s.breaks).map { seg -> seg.map { it.toStatPoint(startedAtMs) } },
        )
        // Altitude is the last profile point rounded to whole metres. Both fields become null when
        // the calculator returns null.
        _ui.update { it.copy(climbM = stats?.gainM, altitudeM = stats?.profile?.lastOrNull()?.altM?.let { v -> round(v).toInt() }) }
    }

    /** 当下配速/速度，只看最后一段，防暂停缺口干扰。 */
    private fun refreshCurrentPace(nowMs: Long) {
        val s = _ui.value
        // With no points, an empty segment is passed, and the pace functions receive nothing to
        // measure.
        val seg = segmentsOf(s.points, s.breaks).lastOrNull().orEmpty()
        _ui.update { it.copy(currentPaceSecPerKm = currentPaceSecPerKm(seg, nowMs), currentSpeedMps = currentSpeedMps(seg, nowMs)) }
    }

    private fun refreshGps(nowMs: Long) {
        val lvl = gpsLevel(lastFixAccuracyM, lastFixAtMs?.let { nowMs - it })
        // State is written only when the level changes, sparing collectors an emission on every
        // tick.
        if (lvl != _ui.value.gps) _ui.update { it.copy(gps = lvl) }
    }

    /** 设置跟随路线：注入参考线，预计算转弯点。 */
    fun setFollowRoute(routeId: String, path: List<LatLng>) {
        followRouteId = routeId
        offCourseDetector.reset(); wasOffCourse = false
        // Resets the detector and the announced set, so a new route starts on course with all its
        // turns still unspoken.
        turns = detectTurns(path); announcedTurns.clear()
        _ui.update { it.copy(referencePath = path, offCourse = false) }
    }

    fun clearFollow() {
        followRouteId = null
        offCourseDetector.reset(); wasOffCourse = false
        turns = emptyList(); announcedTurns.clear()
        _ui.update { it.copy(referencePath = emptyList(), offCourse = false) }
    }

    /** 组装保存载荷：分段统计 + 每段抽稀后的折线（[lat, lng, 秒, 海拔?]）与段首索引。 */
    fun buildSavePayload(): GpsSavePayload {
        val s = _ui.value
        val pts = s.points
        // Before stop, endedAtMs is 0, so a payload built mid-recording ends at the current time.
        val end = if (endedAtMs > 0) endedAtMs else now()
        val segments = segmentsOf(pts, s.breaks)
        val stats = WorkoutStatsCalculator.compute(
            segments.map { seg -> seg.map { it.toStatPoint(startedAtMs) } },
            sportType, startedAtMs, end, s.elapsedSec,
        )
        // 每段各自抽稀，得到各段保留点的下标
        val downsampled = downsampleSegments(
            segments.map { seg -> seg.map { LatLng(it.lat, it.lng) } }, ROUTE_EPSILON_M, MAX_ROUTE_POINTS,
        )
        // Upper bound for point seconds, so no timestamp in the line goes past the session span.
        val lagSec = ((end - startedAtMs) / 1000).coerceAtLeast(0L)
        var prev = 0L
        val lineLngLat = ArrayList<List<Double>>()
        val finalBreaks = ArrayList<Int>()
        segments.forEachIndexed { si, seg ->
            // 第二段起，记下该段首点在折线中的位置
            if (si > 0) finalBreaks.add(lineLngLat.size)
            downsampled[si].forEach { i ->
                val p = seg[i]
                // 相对开始的秒数，单调不减且不超过总时长
                prev = ((p.tsMs - startedAtMs) / 1000.0).roundToLong().coerceIn(prev, lagSec)
                val altitude = p.altitudeM
                // Each entry has three elements, or four when the point carries an altitude.
                lineLngLat.add(if (altitude != null) listOf(p.lat, p.lng, prev.toDouble(), altitude) else listOf(p.lat, p.lng, prev.toDouble()))
            }
        }
        return GpsSavePayload(
            path = lineLngLat,
            distanceM = s.distanceM, elapsedSec = s.elapsedSec, paceSecPerKm = s.paceSecPerKm,
            startedAtMs = startedAtMs, endedAtMs = end, sportType = sportType,
            sourceRouteId = followRouteId,
            bindTarget = _bindTarget.value,
            breaks = finalBreaks,
            stats = stats,
        )
    }

    /** 查询路线功能开关：listMine 返回 FEATURE_DISABLED 时标记 featureDisabled。 */
    fun checkFeature(): Job = viewModelScope.launch {
        val repo = routeRepository ?: return@launch
        val r = repo.listMine()
        if (r.isFailure) {
            val err = r.exceptionOrNull()
            // Only this exact error code sets featureOff. Other failures and successes leave the
            // state unchanged.
            if (err is SbErrorException && err.error?.code == "FEATURE_DISABLED") {
                _ui.update { it.copy(featureOff = true) }
            }
        }
    }

    /** 由 UI 层周期调用：刷新时长、当下配速、GPS 等级，并给录制器心跳。 */
    fun tick() {
        if (_ui.value.phase != RecordPhase.RECORDING) return
        val t = now()
        refreshElapsed(t)
        refreshCurrentPace(t)
        refreshGps(t)
        // The header is built only if the recorder decides to write, so an ignored heartbeat costs
        // no snapshot.
        session?.heartbeat(t) { sessionHeader() } // header 惰性求值
    }

    private fun refreshElapsed(nowMs: Long) {
        val e = ((nowMs - startedAtMs - totalPausedMs) / 1000).toInt().coerceAtLeast(0)
        _ui.update { s ->
            val pace = if (s.distanceM > 0) e * 1000 / s.distanceM else 0
            s.copy(elapsedSec = e, paceSecPerKm = pace)
        }
    }

    private fun collectUpdates() {
        collectJob = viewModelScope.launch {
            tracker.updates.collect { p ->
                    // 任意定位都刷新 GPS 状态（即便随后被去漂丢弃）
                    lastFixAccuracyM = p.accuracyM; lastFixAtMs = p.tsMs; refreshGps(p.tsMs)
                    if (_ui.value.phase != RecordPhase.RECORDING) return@collect
                    // 新段首点不与上一段末点比较
                    val last = if (newSegmentPending) null else lastAccepted
                    // 逐点去漂：丢弃的点不累计距离、不入列
                    if (!acceptPoint(last, p, maxSpeedMps = maxSpeedMpsFor(sportType))) return@collect
                    // Requires existing points, so the very first point after start never creates
                    // a break at index 0.
                    val segmentStart = newSegmentPending && _ui.value.points.isNotEmpty()
                    newSegmentPending = false
                    lastAccepted = p
                    if (last != null) {
                        distanceExactM += haversineM(LatLng(last.lat, last.lng), LatLng(p.lat, p.lng))
                    }
                    val m = distanceExactM.toInt()
                    // Uses now() instead of the point's timestamp, matching how tick computes
                    // elapsed time.
                    val elapsed = ((now() - startedAtMs - totalPausedMs) / 1000).toInt().coerceAtLeast(0)
                    val pace = if (m > 0) elapsed * 1000 / m else 0

                    // 续跑段首点的索引记入断点
                    _ui.update { s ->
                        s.copy(
                            points = s.points + p,
                            distanceM = m,
                            elapsedSec = elapsed,
                            paceSecPerKm = pace,
                            breaks = if (segmentStart) s.breaks + s.points.size else s.breaks,
                        )
                    }
                    session?.onPoint(p)
                    // 新段开始时断点变化，立即落盘
                    if (segmentStart) session?.checkpoint(sessionHeader())
                    refreshCurrentPace(p.tsMs)
                    refreshElevation()

                    // 语音公里播报（「跑步/骑行 N 公里」）
                    val km = m / 1000
                    // If one point carries distance from 0 to 2 km, only "2" is spoken. Skipped
                    // whole kilometres are not announced.
                    if (km > lastAnnouncedKm) {
                        lastAnnouncedKm = km; speaker?.speak("${sportVerb(sportType)} $km 公里")
                    }
                    // 跟随偏离（仅状态变化时播报+震，防 GPS 抖动）
                    val ref = _ui.value.referencePath
                    if (ref.size >= 2) {
                        // Off-course tracking runs only while a reference line of at least two
                        // points is set. clearFollow empties it and stops this branch.
                        val off = offCourseDetector.onDistance(pointToPolylineDistanceM(LatLng(p.lat, p.lng), ref))
                        if (off && !wasOffCourse) { vibrator?.buzz(); speaker?.speak("已偏离路线，请返回") }
                        wasOffCourse = off
                        if (off != _ui.value.offCourse) _ui.update { it.copy(offCourse = off) }
                        // 转弯预告：距转弯点 ≤30m 播报一次（按 index 去重）
                        if (turns.isNotEmpty()) {
                            val cur = LatLng(p.lat, p.lng)
                            turns.forEach { tp ->
                                if (tp.index !in announcedTurns && haversineM(cur, LatLng(tp.lat, tp.lng)) <= 30.0) {
                                    announcedTurns.add(tp.index)
                                    speaker?.speak(if (tp.dir == TurnDir.LEFT) "前方左转" else "前方右转")
                                }
                            }
                        }
                    }
            }
        }
    }

    companion object {
        /** 未完成会话自暂停起仍可继续的时间窗口（一天）。 */
        const val CONTINUE_WINDOW_MS = 86_400_000L

        /** 保存载荷折线抽稀容差（米）/ 点上限 */
        private const val ROUTE_EPSILON_M = 5.0
        private const val MAX_ROUTE_POINTS = 1000
    }

}
