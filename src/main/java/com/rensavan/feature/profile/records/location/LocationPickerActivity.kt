/*
 * Hosts the location picker. It reads an optional starting point from intent extras, keeps the
 * permission state in Compose state, asks for fine and coarse location when neither is held, and
 * renders LocationPickerScreen. Confirming returns the name and coordinates with RESULT_OK and
 * finishes, while cancelling finishes without setting a result. The state starts as Pending unless
 * already granted, and only the launcher callback moves it to Granted or Denied.
 */
package com.rensavan.feature.profile.records.location

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import com.amap.api.maps.MapsInitializer
import com.rensavan.design.SbTheme

/**
 * 定位选点的宿主活动：请求定位权限并展示 [LocationPickerScreen]。
 *
 * 返回：`RESULT_OK` + 常量回传选中点的名称与坐标。
 */
class LocationPickerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 地图 SDK 的隐私合规开关。
        MapsInitializer.updatePrivacyShow(this, true, true)
        // Both privacy flags are set before setContent, so they are in place before the screen is
        // composed.
        MapsInitializer.updatePrivacyAgree(this, true)

        // 调用方随 Intent 带来的初始选中点（NaN = 没有）。
        val initLat = intent.getDoubleExtra(EXTRA_INIT_LAT, Double.NaN)
        val initLng = intent.getDoubleExtra(EXTRA_INIT_LNG, Double.NaN)
        // Both coordinates must be present; a lat of 31.2 with a missing lng (NaN) means there is
        // no initial point.
        val hasInit = !initLat.isNaN() && !initLng.isNaN()

        // 宿主定位权限（见 [HostLocationPermission]）：已授权就直接 Granted；
        // 否则先 Pending，等下面 [permLauncher] 回调切真状态。
        val permission = mutableStateOf(
            if (hasHostLocationPermission()) HostLocationPermission.Granted else HostLocationPermission.Pending,
        )
        // 请求多权限：FINE 或 COARSE 任一授予即 Granted。
        val permLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            val granted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
            // Either key being true counts, so coarse granted with fine denied gives Granted.
            // Denial only shows a toast and keeps the picker open for manual selection.
            permission.value = if (granted) HostLocationPermission.Granted else HostLocationPermission.Denied
            if (!granted) {
                Toast.makeText(
                    this,
                    "未授予定位权限，无法自动定位到当前位置，可手动拖动地图选点",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }

        // 进界面即请求；已授则跳过。
        if (permission.value != HostLocationPermission.Granted) {
            // The launcher was registered earlier in onCreate, before the activity started, which
            // launching requires.
            permLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        }

        setContent {
            SbTheme {
                // permission.value is read during composition, so the callback's assignment
                // recomposes the screen with the new state.
                LocationPickerScreen(
                    permission = permission.value,
                    location = if (hasInit) PickedLocation(name = "", lat = initLat, lng = initLng) else null,
                    onConfirm = { picked ->
                        // 选定即把地点回传给调用方，然后关闭。
                        val data = Intent().apply {
                            putExtra(RESULT_NAME, picked.name)
                            // 无坐标时回传 NaN。
                            putExtra(RESULT_LAT, picked.lat ?: Double.NaN)
                            putExtra(RESULT_LNG, picked.lng ?: Double.NaN)
                        }
                        setResult(RESULT_OK, data)
                        finish()
                    },
                    onCancel = { finish() },
                )
            }
        }
    }

    /** 持 fine/coarse 任一即视为已授。 */
    private fun hasHostLocationPermission(): Boolean =
        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Callers set the EXTRA_ keys to pre-select a point and read the RESULT_ keys from the
     * returned Intent; lat/lng come back as NaN when the pick has no coordinates.
     */
    companion object {
        const val EXTRA_INIT_LAT = "init_lat"
        const val EXTRA_INIT_LNG = "init_lng"

        /** result.data 的 extra keys。 */
        const val RESULT_NAME = "result_name"
        const val RESULT_LAT = "result_lat"
        const val RESULT_LNG = "result_lng"
    }
}
