/*
 * Immutable state of the workout finish screen, plus derived flags that gate square posting,
 * short-track handling and route saving.
 */
package com.rensavan.feature.route.finish

import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.track.GpsSavePayload

data class FinishUiState(
    val payload: GpsSavePayload? = null,
    val sportType: String? = null,
    val text: String = "",
    val images: List<String> = emptyList(),
    val visibility: RecordVisibility = RecordVisibility.PUBLIC,
    val visibilityChanged: Boolean = false,
    val inSquare: Boolean = false,
    val publishing: Boolean = false,
    val publishedRecordId: String? = null,
    val routeSaving: Boolean = false,
    val routeSaved: Boolean = false,
    val candidates: List<BindTarget> = emptyList(),
    val target: BindTarget? = null,
    val targetLocked: Boolean = false,
    val confirmReplace: Boolean = false,
    val notice: String? = null,
) {
    /**
     * Square posting needs public visibility and at least one image; syncSquare and onInSquare use
     * this to clear or refuse inSquare.
     */
    val squareEligible: Boolean
        get() = visibility == RecordVisibility.PUBLIC && images.isNotEmpty()

    /** 距离不足 50m 或时长不足 30s 视为短轨迹 */
    val isShortTrack: Boolean
        get() = payload?.let { it.distanceM < 50 || it.elapsedSec < 30 } ?: false

    /**
     * A route needs at least two path points; a null payload or path gives false.
     */
    val canSaveRoute: Boolean
        get() = payload?.path?.size?.let { it >= 2 } ?: false
}
