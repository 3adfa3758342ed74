/*
 * Plans a road-following route between two points for a named sport using the AMap search SDK, and
 * returns the points and the distance as a Result. plan routes cycling to ride search and sends
 * three water sports straight to failure. Every other sport goes to walking search. Each search
 * wraps the SDK's callback listener in a suspending coroutine, which the matching callback resumes
 * with the output of an extract function; that function keeps only the first path and joins its
 * steps' polylines. Before each search, the privacy declaration is sent once per process, guarded
 * by a flag that all instances share. SDK errors, thrown exceptions, empty results and unsupported
 * sports all come back as Result.failure.
 */
package com.rensavan.feature.route.map

import android.content.Context
import android.util.Log

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RideStep
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.amap.api.services.route.WalkStep

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * **真实路线规划**(高德)。
 *
 * 让活动路线是道路而非直线:骑行运动 → 高德骑行规划,返回沿道路走的 polyline + 距离;
 * 水上/溯溪运动没有道路网 → 直接失败;其余运动用高德步行规划兜底。
 * 泛化为"给定起止点 + 运动类型 → 路线 polyline + 距离"能力。
 *
 * 降级:无道路网的运动 / 任何失败 → Result.failure,调用方回落到直线,不崩溃。
 */
internal class AndroidRoutePlanner(
    private val context: Context,
) : RoutePlanner {

    /**
     * This is a constant true, so callers that check it always reach plan here.
     */
    override val supported: Boolean = true

    override suspend fun plan(from: LatLng, to: LatLng, sport: String): Result<PlannedSegment> {
        Log.i(TAG, "plan() ENTER sport=$sport from=(${from.lat},${from.lng}) to=(${to.lat},${to.lng})")
        // The sport is uppercased before matching, so "cycling" and "Cycling" both pick ride
        // planning. Any name not listed, including an empty string, falls to walking.
        return when (sport.uppercase()) {
            "CYCLING" -> planRide(from, to)
            // 桨板/皮划艇/溯溪不走路 → 失败,UI 用直线。
            "PADDLEBOARD", "KAYAK", "RIVERTRACING" -> Result.failure(
                UnsupportedOperationException("$sport has no road network; caller should fall back to straight line"),
            )
            // 其它运动 → 步行规划当兜底。
            else -> planWalk(from, to)
        }
    }

    /** 高德步行规划,把异步回调包成挂起调用。 */
    private suspend fun planWalk(from: LatLng, to: LatLng): Result<PlannedSegment> =
        suspendCancellableCoroutine { cont ->
            try {
                // The privacy flags are set before RouteSearch is constructed, so the SDK already
                // sees consent when the search object is built.
                ensurePrivacy()
                val search = RouteSearch(context)
                val fromAndTo = RouteSearch.FromAndTo(
                    LatLonPoint(from.lat, from.lng),
                    LatLonPoint(to.lat, to.lng),
                )
                val query = RouteSearch.WalkRouteQuery(fromAndTo, 0)
                search.setRouteSearchListener(
                    object : RouteSearch.OnRouteSearchListener {
                        override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
                            // The listener only resumes while the coroutine is still active. This
                            // keeps a callback that comes after cancellation, or after the catch
                            // block has already resumed, from resuming a second time.
                            if (!cont.isActive) return
                            cont.resume(extractWalkSegment(result, errorCode))
                        }
                        // The listener interface also requires ride, drive and bus callbacks. This
                        // search never starts those, so the callbacks do nothing.
                        override fun onRideRouteSearched(r: RideRouteResult?, e: Int) {}
                        override fun onDriveRouteSearched(r: DriveRouteResult?, e: Int) {}
                        override fun onBusRouteSearched(r: BusRouteResult?, e: Int) {}
                    },
                )
                // This call only starts the search, and the result arrives later through
                // onWalkRouteSearched. The coroutine stays suspended until then.
                search.calculateWalkRouteAsyn(query)
            } catch (e: Exception) {
                Log.w(TAG, "route search threw", e)
                // This catches exceptions thrown while the search is being set up or started, and
                // turns them into a failed Result instead of letting them escape the coroutine.
                if (cont.isActive) cont.resume(Result.failure(e))
            }
        }

    /** 高德骑行规划,把异步回调包成挂起调用。 */
    private suspend fun planRide(from: LatLng, to: LatLng): Result<PlannedSegment> =
        suspendCancellableCoroutine { cont ->
            try {
                ensurePrivacy()
                val search = RouteSearch(context)
                val fromAndTo = RouteSearch.FromAndTo(
                    LatLonPoint(from.lat, from.lng),
                    LatLonPoint(to.lat, to.lng),
                )
                val query = RouteSearch.RideRouteQuery(fromAndTo, 0)
                search.setRouteSearchListener(
                    object : RouteSearch.OnRouteSearchListener {
                        override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
                            if (!cont.isActive) return
                            cont.resume(extractRideSegment(result, errorCode))
                        }
                        override fun onDriveRouteSearched(r: DriveRouteResult?, e: Int) {}
                        override fun onBusRouteSearched(r: BusRouteResult?, e: Int) {}
                        override fun onWalkRouteSearched(r: WalkRouteResult?, e: Int) {}
                    },
                )
                search.calculateRideRouteAsyn(query)
            } catch (e: Exception) {
                Log.w(TAG, "route search threw", e)
                if (cont.isActive) cont.resume(Result.failure(e))
            }
        }

    /** 从高德步行回调里取出 polyline + 距离(与 extractRideSegment 同形,用 WalkPath/WalkStep)。 */
    private fun extractWalkSegment(result: WalkRouteResult?, errorCode: Int): Result<PlannedSegment> {
        // Only the code kept in AMAP_SUCCESS counts as success. Every other code fails before the
        // result object is read.
        if (errorCode != AMAP_SUCCESS) {
            Log.w(TAG, "walk route failed errorCode=$errorCode (1000=ok; 见高德错误码表)")
            return Result.failure(RuntimeException("高德步行路线搜索失败 errorCode=$errorCode"))
        }
        // Only the first path is used, and any other paths are ignored. A null result or an empty
        // path list both end up here as failure.
        val path = result?.paths?.firstOrNull()
        if (path == null) {
            Log.w(TAG, "walk route empty paths")
            return Result.failure(RuntimeException("高德步行路线无结果"))
        }
        // Each step's polyline is joined in step order into one point list. Points where two steps
        // meet are kept as they are.
        val points = path.steps
            .flatMap { step: WalkStep -> step.polyline }
            .map { p -> LatLng(p.latitude, p.longitude) }
        if (points.isEmpty()) {
            Log.w(TAG, "walk route empty polyline")
            return Result.failure(RuntimeException("高德步行路线 polyline 为空"))
        }
        Log.i(TAG, "walk route ok points=${points.size} dist=${path.distance.toInt()}m")
        // The distance is cut to whole metres, not rounded: a path of 1234.7 is reported as 1234.
        return Result.success(PlannedSegment(points = points, distanceM = path.distance.toInt()))
    }

    /** 从高德回调里只认成功结果,空 polyline 一律按失败(降级直线)。 */
    private fun extractRideSegment(result: RideRouteResult?, errorCode: Int): Result<PlannedSegment> {
        if (errorCode != AMAP_SUCCESS) {
            Log.w(TAG, "ride route failed errorCode=$errorCode (1000=ok; 见高德错误码表)")
            return Result.failure(RuntimeException("高德骑行路线搜索失败 errorCode=$errorCode"))
        }
        val path = result?.paths?.firstOrNull()
        if (path == null) {
            Log.w(TAG, "ride route empty paths")
            return Result.failure(RuntimeException("高德骑行路线无结果"))
        }
        // This joins the ride steps the same way as the walking version, so both sports give the
        // same shape of segment.
        val points = path.steps
            .flatMap { step: RideStep -> step.polyline }
            .map { p -> LatLng(p.latitude, p.longitude) }
        if (points.isEmpty()) {
            Log.w(TAG, "ride route empty polyline")
            return Result.failure(RuntimeException("高德骑行路线 polyline 为空"))
        }
        Log.i(TAG, "ride route ok points=${points.size} dist=${path.distance.toInt()}m")
        return Result.success(PlannedSegment(points = points, distanceM = path.distance.toInt()))
    }

    /** 路径规划走独立搜索 SDK(非地图 SDK),也要声明合规(幂等)。 */
    private fun ensurePrivacy() {
        // This is the fast path with no lock. Because the flag is volatile, a thread that sees
        // true here also sees that the SDK calls below have finished.
        if (privacyAgreed) return
        // The flag is checked again under the class lock, so two threads that both missed it still
        // send the privacy calls only once.
        synchronized(AndroidRoutePlanner::class.java) {
            if (privacyAgreed) return
            val app = context.applicationContext
            ServiceSettings.updatePrivacyShow(app, true, true)
            ServiceSettings.updatePrivacyAgree(app, true)
            // The flag is set only after both SDK calls return. If either call throws, the flag
            // stays false and the next search tries again.
            privacyAgreed = true
        }
    }

    private companion object {
        /**
         * The flag lives in the companion object, so it is shared by every planner instance for
         * the life of the process.
         */
        @Volatile
        var privacyAgreed = false

        const val TAG = "RoutePlanner"

        /**
         * This is the SDK's success code, compared with the errorCode from each callback.
         */
        const val AMAP_SUCCESS = 1000
    }
}
