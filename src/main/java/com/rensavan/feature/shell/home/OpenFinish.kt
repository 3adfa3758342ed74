/*
 * Builds a route-recording save payload off the caller's thread, then hands it to the save
 * callback.
 */
package com.rensavan.feature.shell.home

import com.rensavan.feature.route.track.GpsSavePayload
import com.rensavan.feature.route.track.RouteRecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openFinish(onSaveWorkout: (GpsSavePayload) -> Unit, recordVm: RouteRecordViewModel) {
	// Suspends until buildSavePayload finishes on the Default dispatcher.
	val save = withContext(Dispatchers.Default) {
		recordVm.buildSavePayload()
	}
	// The callback runs back on the caller's original context.
	onSaveWorkout(save)
}
