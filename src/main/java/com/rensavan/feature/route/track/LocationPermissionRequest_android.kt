package com.rensavan.feature.route.track

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

/** Android side of the permission contract. Must be called from a composition. */
@Composable
fun rememberLocationPermissionRequest(onResult: (granted: Boolean) -> Unit): () -> Unit {
    val list = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION)
    // Android 13+: the notification permission is requested alongside location.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        list.add(Manifest.permission.POST_NOTIFICATIONS)
    }
    val permissions = list.toTypedArray()
    val launcher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { granted ->
            // Only the location grant is reported; the notification result does not affect onResult.
            onResult(granted[Manifest.permission.ACCESS_FINE_LOCATION] == true)
        }
    // On Android 13+ a denied notification permission still reports granted when fine location is
    // granted.
    return { launcher.launch(permissions) }
}
