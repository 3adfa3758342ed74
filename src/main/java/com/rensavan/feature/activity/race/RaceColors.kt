/*
 * Maps each race screen color name onto a generated race token, with white taken from Compose's
 * built-in Color.White. It also picks an avatar fill color from a seed string. The seed is hashed
 * into an Int and reduced to an index into the six-entry AvatarPalette, so a given seed always
 * yields the same color.
 */
package com.rensavan.feature.activity.race

import androidx.compose.ui.graphics.Color
import com.rensavan.design.generated.SbColorsGenerated

/** Every color the race screens use. All but [white] come from the generated color.race.* tokens. */
object RaceColors {
    val ink = SbColorsGenerated.race_ink
    val paper = SbColorsGenerated.race_paper
    val card = SbColorsGenerated.race_card
    val bib = SbColorsGenerated.race_bib
    val coral = SbColorsGenerated.race_coral
    val green = SbColorsGenerated.race_green
    val mute = SbColorsGenerated.race_mute
    val line = SbColorsGenerated.race_line
    val past = SbColorsGenerated.race_past
    val pastText = SbColorsGenerated.race_pastText
    val chipMute = SbColorsGenerated.race_chipMute
    val danger = SbColorsGenerated.race_danger
    val body = SbColorsGenerated.race_body
    val text2 = SbColorsGenerated.race_text2
    val text3 = SbColorsGenerated.race_text3
    val lockText = SbColorsGenerated.race_lockText
    val placeholder = SbColorsGenerated.race_placeholder
    val neg = SbColorsGenerated.race_neg
    val grayNo = SbColorsGenerated.race_grayNo
    val refundHi = SbColorsGenerated.race_refundHi
    val refundLo = SbColorsGenerated.race_refundLo
    // Stripe stops.
    val stripeA = SbColorsGenerated.race_stripeA
    val stripeB = SbColorsGenerated.race_stripeB
    // Map background layers.
    val mapWater = SbColorsGenerated.race_mapWater
    val mapLand = SbColorsGenerated.race_mapLand
    val mapRoad = SbColorsGenerated.race_mapRoad
    val mapGrid = SbColorsGenerated.race_mapGrid
    // Overlay/alpha colors.
    val scrim = SbColorsGenerated.race_scrim
    val heroShade = SbColorsGenerated.race_heroShade
    val navChip = SbColorsGenerated.race_navChip
    val onInk70 = SbColorsGenerated.race_onInk70
    val onInk40 = SbColorsGenerated.race_onInk40
    val onInk35 = SbColorsGenerated.race_onInk35
    val alipay = SbColorsGenerated.race_alipay
    val white = Color.White

    // ── Avatar fill: pick(seed) = PAL[hash(seed) % size]. ────────────
    /** Pick hash: h = h*31 + char code, truncated int32; index = ((h % size) + size) % size. */
    val AvatarPalette: List<Color> = listOf(
        SbColorsGenerated.race_avatar1,
        SbColorsGenerated.race_avatar2,
        SbColorsGenerated.race_avatar3,
        SbColorsGenerated.race_avatar4,
        SbColorsGenerated.race_avatar5,
        SbColorsGenerated.race_avatar6,
    )

    /**
     * Each seed always maps to the same palette entry. An empty seed leaves h at 0 and returns
     * race_avatar1. For example, "ab" gives h = 97, then 97*31+98 = 3105, and 3105 % 6 = 3, which
     * selects race_avatar4.
     */
    fun avatar(seed: String): Color {
        var h = 0
        // Int arithmetic wraps on overflow, so h can turn negative once a seed is long enough.
        for (c in seed) h = h * 31 + c.code
        // Kotlin's % keeps the sign of h, so a bare h % size could be negative. For h = -7, -7 % 6
        // = -1, then -1 + 6 = 5 and 5 % 6 = 5. That keeps the index in 0..5.
        val index = ((h % AvatarPalette.size) + AvatarPalette.size) % AvatarPalette.size
        return AvatarPalette[index]
    }
}
