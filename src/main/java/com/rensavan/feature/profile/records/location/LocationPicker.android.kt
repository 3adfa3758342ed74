/*
 * Lets Compose code open the map picker screen and get the chosen place back.
 * rememberLocationPicker registers a result launcher and returns a lambda that starts
 * LocationPickerActivity, passing a starting position when one is known. When the activity returns
 * OK with a name extra, the result handler builds a PickedLocation and passes it to onPicked.
 */
package com.rensavan.feature.profile.records.location

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Android 端可以选点。 */
val locationPickable: Boolean = true

/** Android 可挑：启动 [LocationPickerActivity] 拿结果；传入的地点有坐标时作为初始位置。 */
@Suppress("ComposableNaming")
@Composable
fun rememberLocationPicker(onPicked: (PickedLocation) -> Unit): (PickedLocation?) -> Unit {
    val ctx = LocalContext.current
    val contract = ActivityResultContracts.StartActivityForResult()
    // 读 ActivityResult 出地点：非确认返回、无 data 或无名字时不回调；坐标缺失（NaN）记为 null。
    val onResult = remember(onPicked) {
        { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The name extra decides whether anything is reported: if it is missing, nothing
                // is reported, even when coordinates came back.
                result.data?.getStringExtra("result_name")?.let { name ->
                    val lat = result.data?.getDoubleExtra("result_lat", Double.NaN) ?: Double.NaN
                    val lng = result.data?.getDoubleExtra("result_lng", Double.NaN) ?: Double.NaN
                    onPicked(
                        PickedLocation(
                            name = name,
                            lat = if (lat.isNaN()) null else lat,
                            lng = if (lng.isNaN()) null else lng,
                        ),
                    )
                }
            }
        }
    }
    val launcher = rememberLauncherForActivityResult(contract, onResult)
    // Keyed on ctx and launcher, so callers get the same lambda across recompositions until either
    // of them changes.
    return remember(ctx, launcher) {
        { loc: PickedLocation? ->
            val intent = Intent(
                ctx,
                LocationPickerActivity::class.java,
            ).apply {
                // Both coordinates must be non-null. A null loc, or one with only lat or only lng,
                // opens the picker with no initial position.
                if (loc?.lat != null && loc.lng != null) {
                    putExtra("init_lat", loc.lat)
                    putExtra("init_lng", loc.lng)
                }
            }
            // Nothing is returned here; the outcome arrives later through onResult.
            launcher.launch(intent)
        }
    }
}
