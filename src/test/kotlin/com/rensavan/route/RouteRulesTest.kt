package com.rensavan.route

import android.app.Application
import com.rensavan.feature.profile.records.location.PICKER_FALLBACK_NAME
import com.rensavan.feature.profile.records.location.decideOnCameraSettled
import com.rensavan.feature.profile.records.location.resolveSelectedName
import com.rensavan.feature.route.api.RouteRemote
import com.rensavan.feature.route.compose.RouteComposeViewModel
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.PlannedSegment
import com.rensavan.feature.route.map.RoutePlanner
import io.ktor.client.HttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the location picker and the route drawing rest on (no app: plain Application, no Koin). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouteRulesTest {
    @Test
    fun pickerNamesThePlaceOnlyWhileTheMapStaysOnIt() {
        // The picked name wins, then the address, then the fallback.
        assertEquals("人民广场", resolveSelectedName("人民广场", "北纬31.23040°，东经121.47370°"))
        assertEquals("北纬31.23040°，东经121.47370°", resolveSelectedName(" ", "北纬31.23040°，东经121.47370°"))
        assertEquals(PICKER_FALLBACK_NAME, resolveSelectedName(null, ""))
        val place = LatLng(31.2304, 121.4737)
        // Settling within 50 m keeps the name; dragged ~110 m away drops it.
        assertTrue(decideOnCameraSettled(LatLng(31.2305, 121.4737), null, place).keepPickedName)
        assertFalse(decideOnCameraSettled(LatLng(31.2314, 121.4737), null, place).keepPickedName)
        // On the way to a searched place the name is kept and the target stays pending until reached.
        assertEquals(place, decideOnCameraSettled(LatLng(31.0, 121.0), place, place).pendingFlyTarget)
    }

    @Test
    fun drawnRouteNeedsNameSportAndTwoPoints() {
        val vm = RouteComposeViewModel(RouteRepository(RouteRemote(HttpClient())))
        // A planner that can't plan: legs stay straight.
        val planner = object : RoutePlanner {
            override val supported = true
            override suspend fun plan(from: LatLng, to: LatLng, sport: String) = Result.failure<PlannedSegment>(IllegalStateException())
        }
        vm.submit()
        assertEquals("请输入路线名称", vm.ui.value.error)
        vm.setName("江边夜跑线")
        vm.submit()
        assertEquals("请选择运动类型", vm.ui.value.error)
        vm.setSport(RouteSportType.RUNNING)
        vm.addWaypoint(LatLng(31.2300, 121.4700), planner)
        vm.submit()
        assertEquals("请在地图上至少添加两个途经点", vm.ui.value.error)
        // A second point 0.001° north: a straight leg of about 111 m; undo takes it back.
        vm.addWaypoint(LatLng(31.2310, 121.4700), planner)
        assertEquals(111.0, vm.ui.value.distanceM.toDouble(), 1.0)
        vm.removeLastWaypoint()
        assertEquals(0, vm.ui.value.distanceM)
        assertEquals(1, vm.ui.value.path.size)
    }
}
