/*
 * Turns the AMap Search SDK's callback APIs into suspend functions that return Result. Each method
 * builds an SDK object, attaches a listener and then starts the async request. The listener
 * resumes the coroutine with mapped POIs. Failures become Result.failure instead of exceptions: a
 * throwing constructor or request call, or a non-OK result code. Only the Context is held between
 * calls.
 */
package com.rensavan.feature.profile.records.location

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.rensavan.feature.route.map.LatLng
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Result code the listeners treat as success; any other code becomes a failure whose message
 * carries the code.
 */
private const val AMAP_OK = 1000
/**
 * Search radius in metres, passed to RegeocodeQuery.
 */
private const val REGEO_RADIUS_M = 200f

/**
 * 高德 Search SDK 实现：逆地理 + 联想搜索，async 回调经 suspendCancellableCoroutine 转挂起。
 */
class AndroidGeoSearch(private val context: Context) : GeoSearch {

    override val supported: Boolean = true

    override suspend fun reverseGeocode(point: LatLng): Result<ReverseGeoResult> =
        suspendCancellableCoroutine { cont ->
            val search = try {
                GeocodeSearch(context)
            } catch (t: Throwable) {
                // Returning here skips attaching a listener and sending a request for a search
                // object that was never built.
                cont.resume(Result.failure(t)); return@suspendCancellableCoroutine
            }
            search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    // Drops the callback if the coroutine was cancelled or already resumed, so the
                    // continuation is never resumed twice.
                    if (!cont.isActive) return
                    val address = result?.regeocodeAddress
                    if (rCode == AMAP_OK && address != null) {
                        // POIs without coordinates are dropped, and a null title or snippet
                        // becomes an empty string.
                        val pois = address.pois.orEmpty().mapNotNull { p ->
                            val ll = p.latLonPoint
                            if (ll != null) GeoPoi(p.title.orEmpty(), p.snippet.orEmpty(), LatLng(ll.latitude, ll.longitude))
                            else null
                        }
                        // A blank formatted address is reported as null, so a whitespace-only
                        // value never reaches the caller as an address.
                        cont.resume(Result.success(ReverseGeoResult(address.formatAddress?.takeIf { it.isNotBlank() }, pois)))
                    } else {
                        // Also reached when the code is OK but regeocodeAddress is null; the
                        // message then shows the OK code.
                        cont.resume(Result.failure(IllegalStateException("regeo failed: $rCode")))
                    }
                }

                // Forward geocoding is never requested here, so this callback does nothing.
                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}
            })
            try {
                search.getFromLocationAsyn(
                    RegeocodeQuery(LatLonPoint(point.lat, point.lng), REGEO_RADIUS_M, GeocodeSearch.AMAP)
                )
            } catch (t: Throwable) {
                // The callback may already have resumed, so the isActive check prevents a second
                // resume.
                if (cont.isActive) cont.resume(Result.failure(t))
            }
            // 请求本身无法取消；协程取消后回调因 isActive 检查直接返回。
        }

    override suspend fun suggest(query: String): Result<List<GeoPoi>> =
        suspendCancellableCoroutine { cont ->
            val tips = try {
                Inputtips(context, InputtipsQuery(query, ""))
            } catch (t: Throwable) {
                cont.resume(Result.failure(t)); return@suspendCancellableCoroutine
            }
            tips.setInputtipsListener(object : Inputtips.InputtipsListener {
                override fun onGetInputtips(list: List<Tip>?, rCode: Int) {
                    if (!cont.isActive) return
                    if (rCode == AMAP_OK) {
                        val out = list.orEmpty().mapNotNull { t ->
                            val ll = t.point
                            // The display address joins district and address with no separator,
                            // for example "X" and "Y" give "XY".
                            if (ll != null) GeoPoi(t.name.orEmpty(), t.district.orEmpty() + t.address.orEmpty(), LatLng(ll.latitude, ll.longitude))
                            else null
                        }
                        cont.resume(Result.success(out))
                    } else {
                        cont.resume(Result.failure(IllegalStateException("inputtips failed: $rCode")))
                    }
                }
            })
            try {
                // Like reverse geocoding, this request is not cancelled, so a late callback is
                // ignored through the isActive check above.
                tips.requestInputtipsAsyn()
            } catch (t: Throwable) {
                if (cont.isActive) cont.resume(Result.failure(t))
            }
        }
}
