/*
 * Wraps an AMap MapView for Compose: one view instance is remembered for the composable's lifetime
 * and destroyed when it leaves composition. A DisposableEffect installs the click, touch and
 * camera listeners again each time the map or mode changes, and they call the newest callbacks
 * through rememberUpdatedState. After every recomposition a SideEffect pushes state into the
 * overlay helpers, which compare against what they last drew. A LaunchedEffect picks one camera
 * update and applies it after layout. Marker helpers and the start-dot bitmap sit at the end of
 * the file.
 */
package com.rensavan.feature.route.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.doOnLayout
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.rensavan.feature.route.track.segmentsOf
import com.amap.api.maps.model.LatLng as AmapLatLng

/** Default zoom level of the map. */
const val SB_MAP_DEFAULT_ZOOM = 15f

/**
 * Zoom when the user is **picking a point**.
 */
const val SB_MAP_PICKER_ZOOM = 16f

/** 起点小圆点直径（px）。 */
private const val START_DOT_PX = 36

/**
 * 地图视图（Android：高德 [MapView]）。
 *
 * 画 [state] 的轨迹（按 pathBreaks 分段）、参考线、途经点、起终点标记与 [avatar]；相机按
 * [viewport] 走，没有时对准 [SbMapState.center]（[zoom]），再没有时框住整条轨迹。
 * [mode] 为 [SbMapMode.Draw] 时点地图回调 [onMapClick]；拖动地图回调 [onUserGesture]；
 * 相机停下回调 [onCameraSettled]（中心点）。[showPickedPin] 时在 center 处落一个标记。
 */
@Composable
fun SbMapView(
    state: SbMapState,
    mode: SbMapMode,
    userLocationEnabled: Boolean = false,
    modifier: Modifier = Modifier,
    avatar: SbMapAvatar? = null,
    viewport: SbMapCamera? = null,
    zoom: Float = SB_MAP_DEFAULT_ZOOM,
    showPickedPin: Boolean = true,
    onMapClick: ((LatLng) -> Unit)? = null,
    onUserGesture: (() -> Unit)? = null,
    onCameraSettled: ((LatLng) -> Unit)? = null,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // remember keeps the same MapView across recompositions, and onCreate(null) runs once before
    // its map is used.
    val mapView = remember { MapView(context).apply { onCreate(null) } }
    DisposableEffect(mapView) { onDispose { mapView.onDestroy() } }
    val amap = mapView.map
    val overlays = remember { MapOverlays() }
    val guard = remember { OverlayRedrawGuard() }
    val marks = remember { WaypointMarkers() }

    // The listeners below are only installed again when amap or mode change, so they read these
    // holders to reach the latest lambdas without being replaced.
    val click by rememberUpdatedState(onMapClick)
    val gesture by rememberUpdatedState(onUserGesture)
    val settled by rememberUpdatedState(onCameraSettled)
    DisposableEffect(amap, mode) {
        // 只有画线模式下点地图才有意义。
        amap.setOnMapClickListener(
            if (mode == SbMapMode.Draw) AMap.OnMapClickListener { click?.invoke(LatLng(it.latitude, it.longitude)) } else null,
        )
        // Lives in the effect's scope, so it starts false again whenever the effect restarts.
        var moved = false
        amap.setOnMapTouchListener { ev ->
            // 每次手势只回调一次：按下时复位，第一次拖动时回调。
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> moved = false
                // For a drag of down, move, move, up, gesture is invoked once, on the first move.
                MotionEvent.ACTION_MOVE -> if (!moved) { moved = true; gesture?.invoke() }
            }
        }
        amap.setOnCameraChangeListener(
            object : AMap.OnCameraChangeListener {
                // Intermediate camera frames are ignored; only the final position is reported.
                override fun onCameraChange(position: CameraPosition) {}

                override fun onCameraChangeFinish(position: CameraPosition) {
                    settled?.invoke(LatLng(position.target.latitude, position.target.longitude))
                }
            },
        )
        // Leaves no listener pointing at callbacks from a disposed effect.
        onDispose {
            amap.setOnMapClickListener(null)
            amap.setOnMapTouchListener(null)
            amap.setOnCameraChangeListener(null)
        }
    }

    // 覆盖物：守卫与 overlays 自己比对，只重画变化的部分。
    SideEffect {
        amap.setMyLocationEnabled(userLocationEnabled)
        // The reference line is redrawn only when the guard reports that it changed.
        if (guard.changes(state.path, state.referencePath).referenceChanged) {
            overlays.showReference(amap, state.referencePath)
        }
        // The diff tells showSegments which segments to redraw, while segmentsOf gives all of
        // them. toInt keeps the low 32 bits, so 0xFFFF5A3C becomes a negative Int with the same
        // ARGB bits.
        val diff = guard.segmentDiff(state.path, state.pathBreaks)
        overlays.showSegments(amap, segmentsOf(state.path, state.pathBreaks), diff, state.trackColor.toInt())
        overlays.showEndpoints(amap, state.path, state.endpoints)
        overlays.showAvatar(amap, avatar)
        // With showPickedPin false the pin is passed as null, so any shown pin is removed.
        marks.show(amap, state.waypoints, if (showPickedPin) state.center else null)
    }

    // 相机：viewport 优先，其次 center，最后框住整条轨迹。
    val hasPath = state.path.isNotEmpty()
    // hasPath is a Boolean key, so edits to a non-empty path do not reframe the camera; only a
    // change between empty and non-empty does.
    LaunchedEffect(viewport, state.center, zoom, hasPath) {
        val update = when (viewport) {
            is SbMapCamera.Follow -> CameraUpdateFactory.newLatLngZoom(viewport.target.toAmap(), viewport.zoom)
            is SbMapCamera.Overview -> with(density) {
                // The same padding goes on the left and right. For example, 16 dp at density 2.0
                // gives 32 px.
                val side = viewport.insets.sideDp.dp.roundToPx()
                CameraUpdateFactory.newLatLngBoundsRect(
                    viewport.bounds.toAmap(), side, side,
                    viewport.insets.topDp.dp.roundToPx(), viewport.insets.bottomDp.dp.roundToPx(),
                )
            }
            // When there is neither a viewport nor a center, the camera frames boundsOf(path) with
            // no padding. If that is null too, update stays null and the camera is left where it
            // is.
            null -> state.center?.let { CameraUpdateFactory.newLatLngZoom(it.toAmap(), zoom) }
                ?: boundsOf(state.path)?.let { CameraUpdateFactory.newLatLngBoundsRect(it.toAmap(), 0, 0, 0, 0) }
        }
        // 框选需要视图尺寸：等布局完成再移动相机。
        if (update != null) mapView.doOnLayout { amap.moveCamera(update) }
    }

    // The factory returns the remembered view, so Compose hosts that same instance.
    AndroidView(factory = { mapView }, modifier = modifier)
}

/** 途经点与选点标记：列表变了才整组重放。 */
private class WaypointMarkers {
    /**
     * Last waypoint list drawn. List equality is structural, so a new list with the same points
     * redraws nothing.
     */
    private var shown: List<LatLng> = emptyList()
    private var pin: LatLng? = null
    private val markers = mutableListOf<Marker>()
    private var pinMarker: Marker? = null

    fun show(amap: AMap, waypoints: List<LatLng>, pickedPin: LatLng?) {
        if (waypoints != shown) {
            markers.forEach { it.remove() }
            markers.clear()
            waypoints.forEach { p ->
                markers.add(amap.addMarker(MarkerOptions().position(p.toAmap()).icon(BitmapDescriptorFactory.defaultMarker(30f))))
            }
            shown = waypoints
        }
        if (pickedPin != pin) {
            // The old pin is removed before the new one is added, so at most one pin marker
            // exists.
            pinMarker?.remove()
            pinMarker = pickedPin?.let { amap.addMarker(MarkerOptions().position(it.toAmap()).icon(BitmapDescriptorFactory.defaultMarker(0f))) }
            pin = pickedPin
        }
    }
}

/** 转成高德坐标。 */
internal fun LatLng.toAmap(): AmapLatLng = AmapLatLng(lat, lng)

/**
 * Builds the bounds from the two corners given by the min and max latitude and longitude.
 */
private fun SbLatLngBounds.toAmap(): LatLngBounds =
    LatLngBounds.builder().include(AmapLatLng(minLat, minLng)).include(AmapLatLng(maxLat, maxLng)).build()

/** 起点小圆点：白边绿芯。 */
internal fun startDotBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(START_DOT_PX, START_DOT_PX, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // With a 36 px bitmap, r is 18, so the white disc fills the bitmap and the inner disc has
    // radius 11.7 px.
    val r = START_DOT_PX / 2f
    paint.color = android.graphics.Color.WHITE
    canvas.drawCircle(r, r, r, paint)
    paint.color = 0xFF2D5F3F.toInt()
    canvas.drawCircle(r, r, r * 0.65f, paint)
    return bitmap
}
