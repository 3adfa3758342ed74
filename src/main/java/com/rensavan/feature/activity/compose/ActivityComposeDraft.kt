/*
 * Keeps an in-progress activity as a serializable snapshot where every field has a default, so an
 * empty draft can be built, and turns it into a ComposeForm.
 */
package com.rensavan.feature.activity.compose

import com.rensavan.feature.activity.paid.IntroBlock
import kotlinx.serialization.Serializable

@Serializable
data class ActivityComposeDraft(
    val sportCategory: String? = null,
    val title: String = "",
    val intro: String = "",
    val coverUrl: String = "",
    val meetLocation: String? = null,
    val meetLat: Double? = null,
    val meetLng: Double? = null,
    val startAtMillis: Long = 0L,
    val capacityText: String = "",
    val autoConfirm: Boolean = true,
    val routeId: String? = null,
    val routeName: String? = null,
    val venueName: String? = null,
) {
    /**
     * A blank coverUrl or intro gives an empty list rather than one blank entry. A non-blank intro
     * becomes a single IntroBlock with t = "p". startAtMillis passes through unchanged, so the
     * default 0L stays 0L.
     */
    fun toForm(): ComposeForm = ComposeForm(
        covers = if (coverUrl.isBlank()) emptyList() else listOf(coverUrl),
        title = title,
        sport = sportCategory,
        startAt = startAtMillis,
        meetLocation = meetLocation,
        meetLat = meetLat,
        meetLng = meetLng,
        venueName = venueName,
        capacityText = capacityText,
        routeId = routeId,
        routeName = routeName,
        autoConfirm = autoConfirm,
        blocks = if (intro.isBlank()) emptyList() else listOf(IntroBlock(t = "p", text = intro)),
    )
}
