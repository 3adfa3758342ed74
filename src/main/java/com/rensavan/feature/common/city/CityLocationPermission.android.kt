/*
 * Wraps an Activity Result launcher that requests fine and coarse location together. It reduces
 * the per-permission grant map to one Boolean for onResult. Callers start the request through the
 * returned lambda.
 */
package com.rensavan.feature.common.city

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

/**
 * 设备定位权限申请：一并申请精确与粗略定位，任一获准即回调 true，否则回调 false。
 */
@Composable
fun rememberCityLocationPermissionRequest(onResult: (Boolean) -> Unit): () -> Unit {
    // A permission absent from the map counts as denied, so coarse-only approval still reports
    // true.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        onResult(
            results[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                results[Manifest.permission.ACCESS_COARSE_LOCATION] == true,
        )
    }
    // Each invocation requests both permissions again.
    return {
        launcher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ),
        )
    }
}
