/*
 * Gets one position from the AMap location SDK as a suspending call, and remembers the last
 * successful fix so that address and city lookups can reuse it. getCurrentLatLng records privacy
 * consent and checks coarse permission. It then turns the SDK's listener callback into a coroutine
 * result, releasing the client when a result arrives or the call is cancelled. Each success
 * replaces the volatile lastFix slot. reverseGeocodeOrNull and cityOrNull read that slot and
 * answer only for a matching point, so they return data only after getCurrentLatLng has succeeded
 * for that point.
 */
package com.rensavan.core.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 高德定位封装，单次定位。
 *
 * 定位时已通过 `setNeedAddress(true)` 请求地址，回包里携带 `address` 与 `city`。
 * 这里把它们缓存成一个「单槽最近一次定位」并按坐标点返回，不单独触发一次定位。
 * 缺失/不匹配时返回 null，由调用方回退到坐标。
 */
class LocationManager(
    private val context: Context,
) {
    /** 最近一次成功定位：点 + 回包自带的反向地址与城市（可能为 null）。 */
    private class Fix(
        val point: LatLng,
        val address: String?,
        val city: String?,
    )

    /**
     * The listener callback writes this slot and callers read it, so it is volatile. Each success
     * swaps in a whole Fix, which keeps point, address and city from the same reply together.
     */
    @Volatile
    private var lastFix: Fix? = null

    /**
     * 取一次当前位置。需 ACCESS_COARSE_LOCATION，由调用方先申请。
     */
    @SuppressLint("MissingPermission") // 权限已由 hasCoarsePermission 检查
    suspend fun getCurrentLatLng(): Result<LatLng> {
        // 在 SDK 调用前确保合规校验闭环；重复调用安全。
        ensurePrivacyAgreed()
        if (!hasCoarsePermission()) {
            // The method returns before any SDK client exists, so nothing needs releasing.
            return Result.failure(LocationError.PermissionDenied)
        }
        return suspendCancellableCoroutine { cont ->
            val client =
                try {
                    AMapLocationClient(context.applicationContext)
                } catch (e: Exception) {
                    // If the constructor throws, the listener is never set, so the coroutine is
                    // resumed here and the builder exits.
                    cont.resume(Result.failure(LocationError.GpsUnavailable))
                    return@suspendCancellableCoroutine
                }

            client.setLocationListener(
                object : AMapLocationListener {
                    override fun onLocationChanged(location: AMapLocation?) {
                        // The client is released before the isActive check, so it is freed even
                        // when the result will be dropped.
                        client.stopLocation()
                        client.onDestroy()
                        // After cancellation or an earlier resume the continuation is no longer
                        // active, so a late callback is ignored.
                        if (!cont.isActive) return
                        if (location == null) {
                            cont.resume(Result.failure(LocationError.GpsUnavailable))
                        } else if (location.errorCode == 0) {
                            val point = LatLng(location.latitude, location.longitude)
                            // 顺带缓存回包自带的反向地址与城市（设了 setNeedAddress(true) 才有）；
                            // 不触发任何额外逆地理请求。
                            lastFix =
                                Fix(
                                    point = point,
                                    address = location.address?.takeIf { it.isNotBlank() },
                                    city = location.city?.takeIf { it.isNotBlank() },
                                )
                            // The cache is written before resuming, so a caller that looks up the
                            // address right after receiving the point sees this fix.
                            cont.resume(Result.success(point))
                        } else {
                            cont.resume(Result.failure(mapError(location.errorCode)))
                        }
                    }
                },
            )
            client.setLocationOption(buildOption())
            cont.invokeOnCancellation {
                client.stopLocation()
                client.onDestroy()
            }
            // The client starts only after the listener, options and cancellation hook are in
            // place.
            client.startLocation()
        }
    }

    /**
     * 反向地理编码友好化：直接复用**最近一次定位**回包自带的 `address`，
     * 不单独触发定位。
     *
     * 仅当缓存的定位点与入参 [point] 同点时才返回地址。任何缺失/不匹配
     * 一律返回 null，由调用方回退到坐标。suspend 仅为契约稳定，本身不阻塞。
     *
     * @return 友好地址（如「北京市朝阳区xx路 x 号」）；不可用时 null。
     */
    suspend fun reverseGeocodeOrNull(point: LatLng): String? {
        // The cache belongs to this instance, so a new LocationManager returns null until its own
        // fix succeeds.
        val fix = lastFix ?: return null
        // With a cached point of (39.90000, 116.40000), a query at 39.900005 differs by 0.000005
        // and gets the address. A query at 39.90002 differs by 0.00002 and gets null.
        return fix.address.takeIf { isSamePoint(fix.point, point) }
    }

    /**
     * 复用最近一次定位回包自带的城市；仅当缓存的定位点与 [point] 同点时返回，否则 null。
     */
    fun cityOrNull(point: LatLng): String? {
        val fix = lastFix ?: return null
        return fix.city.takeIf { isSamePoint(fix.point, point) }
    }

    private fun buildOption(): AMapLocationClientOption =
        AMapLocationClientOption().apply {
            setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            // Single-shot mode matches the listener, which tears the client down after its first
            // callback.
            setOnceLocation(true)
            setOnceLocationLatest(true)
            setNeedAddress(true)
            setHttpTimeOut(8_000L)
            setMockEnable(false)
        }

    /**
     * Only code 12 becomes PermissionDenied. Every other nonzero code becomes GpsUnavailable, so
     * Timeout and Unknown never come from here.
     */
    internal fun mapError(errorCode: Int): LocationError =
        when (errorCode) {
            12 -> LocationError.PermissionDenied // errorMissPermissions
            else -> LocationError.GpsUnavailable
        }

    private fun hasCoarsePermission(): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * 高德定位 SDK 合规闭环：在 SDK 调用前告知已展示隐私政策并取得同意。
     * 进程内幂等，只执行一次。
     */
    private fun ensurePrivacyAgreed() {
        // The volatile read is the fast path. Re-checking inside the lock lets only one thread
        // make the SDK consent calls.
        if (privacyAgreed) return
        synchronized(LocationManager::class.java) {
            if (privacyAgreed) return
            val appCtx = context.applicationContext
            AMapLocationClient.updatePrivacyShow(appCtx, true, true)
            // Consent is recorded before getCurrentLatLng constructs any AMapLocationClient.
            AMapLocationClient.updatePrivacyAgree(appCtx, true)
            privacyAgreed = true
        }
    }

    /**
     * The flag lives in the companion object, so every LocationManager in the process shares it.
     */
    private companion object {
        @Volatile
        private var privacyAgreed = false
    }
}
