/*
 * Holds the state of a route being drawn on a map in one StateFlow and keeps its parts in step:
 * waypoints, one segment per adjacent pair of waypoints, a continuous path built from those
 * segments, and the path's length. Adding a point or changing the sport first draws straight
 * lines, then starts RoutePlanner calls in coroutines that swap in planned geometry only if the
 * same pair of waypoints still exists. Undo and clear rebuild the path at once. submit checks the
 * form, turns the state into a CreateRouteRequest, and stores either the created id or an error
 * message.
 */
package com.rensavan.feature.route.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.route.api.dto.CreateRouteRequest
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.RoutePlanner
import com.rensavan.feature.route.map.polylineDistanceM

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RouteComposeViewModel(
    private val repo: RouteRepository,
) : ViewModel() {

    /**
     * Each method here keeps segments.size equal to waypoints.size - 1 once there are two or more
     * waypoints, and a segment's first point is the end of the one before it; derivePath relies on
     * this.
     */
    private val _ui = MutableStateFlow(RouteComposeUiState())
    val ui: StateFlow<RouteComposeUiState> = _ui.asStateFlow()

    fun setName(name: String) { _ui.update { s -> s.copy(name = name) } }
    fun setSport(sport: RouteSportType?) { _ui.update { s -> s.copy(sport = sport) } }

    /**
     * 切换运动类型——既更新选中态，也会立刻对【已有相邻段】用 [planner] 重新规划。
     * 重新规划是异步的，每段各自启动一个协程。
     */
    fun setSport(sport: RouteSportType, planner: RoutePlanner) {
        // The old sport is read before it is replaced, so choosing the sport that is already set
        // does not replan.
        val old = _ui.value.sport
        setSport(sport)
        if (sport == old) return
        val wps = _ui.value.waypoints
        // With three waypoints the loop runs for i = 0 and 1, starting two planning coroutines
        // that may finish in any order.
        for (i in 0 until (wps.size - 1)) {
            val a = wps[i]
            val b = wps[i + 1]
            viewModelScope.launch {
                val r = planner.plan(a, b, sport.name)
                r.onSuccess { plan ->
                    if (plan.points.size >= 2) {
                        // The current state is checked again inside update because a point may
                        // have been undone or cleared while planning ran.
                        _ui.update { cur ->
                            // 仅当该段仍是同一对相邻点才替换（避免与并发的移动/删点竞争写错段）
                            if (i < cur.segments.size &&
                                cur.waypoints.getOrNull(i) == a &&
                                cur.waypoints.getOrNull(i + 1) == b
                            ) {
                                val updated = cur.segments.toMutableList()
                                updated[i] = plan.points
                                val path = derivePath(cur.waypoints, updated)
                                // The length is cut to whole meters, so 1234.9 becomes 1234.
                                cur.copy(segments = updated, path = path, distanceM = polylineDistanceM(path).toInt())
                            } else cur
                        }
                    }
                }
            }
        }
    }

    fun setDifficulty(index: Int) {
        // Only 0, 1 and 2 are accepted, which match EASY, MEDIUM and HARD in difficultyName.
        if (index !in 0..2) return
        _ui.update { s -> s.copy(difficultyIndex = index) }
    }

    fun setCover(url: String) { _ui.update { s -> s.copy(coverUrl = url) } }
    fun setVisibility(public: Boolean) { _ui.update { s -> s.copy(visibilityPublic = public) } }

    /**
     * 追加航点 + 异步规划上一个点到新点这一段真实路线。
     * 只规划新增的这一段，之前的段保持不变。
     */
    fun addWaypoint(p: LatLng, planner: RoutePlanner) {
        val cur = _ui.value
        val newWps = cur.waypoints + p

        // 只 1 个点：没有可规划的段，只画这个点
        if (newWps.size < 2) {
            _ui.update { s ->
                s.copy(
                    waypoints = newWps,
                    segments = emptyList(),
                    path = listOf(p),
                    distanceM = 0,
                )
            }
            return
        }

        val a = cur.waypoints.last()   // 上一个点
        // The new segment gets the next free index: with waypoints [A, B] and segments [AB],
        // adding C puts segment B→C at index 1.
        val newIdx = cur.segments.size
        // The straight line from the last point to the new one is shown until the planner result
        // arrives.
        val newSegs = cur.segments + listOf(listOf(a, p))

        // 先用上一点→新点的直线占位，随后异步替换为规划结果
        _ui.update { s -> s.copy(waypoints = newWps, segments = newSegs, path = derivePath(newWps, newSegs), distanceM = polylineDistanceM(derivePath(newWps, newSegs)).toInt()) }

        // With no sport chosen no planning starts, and the straight segment stays.
        val sport = cur.sport ?: return
        viewModelScope.launch {
            planner.plan(a, p, sport.name).onSuccess { plan ->
                if (plan.points.size >= 2) {
                    // The result is written only if waypoints newIdx and newIdx + 1 are still a
                    // and p.
                    _ui.update { s ->
                        // 仅当该段仍是同一对 a→p 相邻点时才写入
                        if (newIdx < s.segments.size &&
                            s.waypoints.getOrNull(newIdx) == a &&
                            s.waypoints.getOrNull(newIdx + 1) == p
                        ) {
                            val updated = s.segments.toMutableList()
                            updated[newIdx] = plan.points
                            val path = derivePath(s.waypoints, updated)
                            s.copy(segments = updated, path = path, distanceM = polylineDistanceM(path).toInt())
                        } else s
                    }
                }
            }
        }
    }

    /** 撤销最后落下的点。同时撤销那段。 */
    fun removeLastWaypoint() {
        val cur = _ui.value
        if (cur.waypoints.isEmpty()) return
        val newWp = cur.waypoints.dropLast(1)
        // With a single waypoint there are no segments to drop.
        val newSegs = if (cur.segments.isEmpty()) emptyList() else cur.segments.dropLast(1)
        // Removing the only point resets the whole drawing.
        if (newWp.isEmpty()) { _ui.update { s -> s.copy(waypoints = emptyList(), segments = emptyList(), path = emptyList(), distanceM = 0) }; return }
        val path = derivePath(newWp, newSegs)
        _ui.update { s -> s.copy(waypoints = newWp, segments = newSegs, path = path, distanceM = polylineDistanceM(path).toInt()) }
    }

    /** 清空所有路段（同时清空航点）。 */
    fun clear() {
        _ui.update { s -> s.copy(waypoints = emptyList(), segments = emptyList(), path = emptyList(), distanceM = 0) }
    }

    /** 由航点+段列表推出连续 path（去除段首重复），供地图画线 + 提交用。 */
    private fun derivePath(waypoints: List<LatLng>, segments: List<List<LatLng>>): List<LatLng> {
        if (waypoints.isEmpty()) return emptyList()
        // A single waypoint gives a path of just that point.
        if (segments.isEmpty()) return listOf(waypoints.first())
        val out = ArrayList<LatLng>(segments.first())
        // Each later segment starts at the point where the one before it ends, so its first point
        // is dropped: [[A, X, B], [B, Y, C]] becomes [A, X, B, Y, C].
        for (i in 1 until segments.size) out.addAll(segments[i].drop(1))
        return out
    }

    fun submit() {
        val s = _ui.value
        // Checks run in order, and only the first failure's message is shown.
        if (s.name.isBlank()) { _ui.update { x -> x.copy(error = "请输入路线名称") }; return }
        val sport = s.sport ?: run { _ui.update { x -> x.copy(error = "请选择运动类型") }; return }
        if (s.path.size < 2) { _ui.update { x -> x.copy(error = "请在地图上至少添加两个途经点") }; return }

        val body = CreateRouteRequest(
            name = s.name,
            sportType = sport.name,
            difficulty = difficultyName(s.difficultyIndex),
            path = s.path.map { listOf(it.lat, it.lng) },
            waypoints = s.waypoints.map { listOf(it.lat, it.lng) },
            coverUrl = s.coverUrl,
            visibility = if (s.visibilityPublic) "PUBLIC" else "PRIVATE",
        )
        // Sets submitting and clears any old error before the request starts.
        _ui.update { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            repo.create(body).fold(
                onSuccess = { dto -> _ui.update { x -> x.copy(submitting = false, createdRouteId = dto.id) } },
                onFailure = { e ->
                    val msg = (e as? SbErrorException)?.error?.message ?: "保存失败"
                    _ui.update { x -> x.copy(submitting = false, error = msg) }
                },
            )
        }
    }

    /**
     * Any index other than 1 or 2 maps to EASY.
     */
    private fun difficultyName(i: Int) = when (i) { 1 -> "MEDIUM"; 2 -> "HARD"; else -> "EASY" }
}
