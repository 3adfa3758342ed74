package com.rensavan.feature.activity.race

import androidx.compose.ui.graphics.Color
import com.rensavan.design.generated.SbColorsGenerated

/** Every color the race screens use. All but [White] come from the generated color.race.* tokens. */
object RaceColors {
    val Ink = SbColorsGenerated.race_ink
    val Paper = SbColorsGenerated.race_paper
    val Card = SbColorsGenerated.race_card
    val Bib = SbColorsGenerated.race_bib
    val Coral = SbColorsGenerated.race_coral
    val Green = SbColorsGenerated.race_green
    val Mute = SbColorsGenerated.race_mute
    val Line = SbColorsGenerated.race_line
    val Past = SbColorsGenerated.race_past
    val PastText = SbColorsGenerated.race_pastText
    val ChipMute = SbColorsGenerated.race_chipMute
    val Danger = SbColorsGenerated.race_danger
    val Body = SbColorsGenerated.race_body
    val Text2 = SbColorsGenerated.race_text2
    val Text3 = SbColorsGenerated.race_text3
    val LockText = SbColorsGenerated.race_lockText
    val Placeholder = SbColorsGenerated.race_placeholder
    val Neg = SbColorsGenerated.race_neg
    val GrayNo = SbColorsGenerated.race_grayNo
    val RefundHi = SbColorsGenerated.race_refundHi
    val RefundLo = SbColorsGenerated.race_refundLo
    // Stripe stops.
    val StripeA = SbColorsGenerated.race_stripeA
    val StripeB = SbColorsGenerated.race_stripeB
    // Map background layers.
    val MapWater = SbColorsGenerated.race_mapWater
    val MapLand = SbColorsGenerated.race_mapLand
    val MapRoad = SbColorsGenerated.race_mapRoad
    val MapGrid = SbColorsGenerated.race_mapGrid
    // Overlay/alpha colors.
    val Scrim = SbColorsGenerated.race_scrim
    val HeroShade = SbColorsGenerated.race_heroShade
    val NavChip = SbColorsGenerated.race_navChip
    val OnInk70 = SbColorsGenerated.race_onInk70
    val OnInk40 = SbColorsGenerated.race_onInk40
    val OnInk35 = SbColorsGenerated.race_onInk35
    val Alipay = SbColorsGenerated.race_alipay
    val White = Color.White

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
     * The same seed always gives the same color. An empty seed leaves h at 0 and picks
     * race_avatar1.
     */
    fun avatar(seed: String): Color {
        var h = 0
        // Int math wraps on overflow, so a long seed can make h negative. The formula matches
        // String.hashCode().
        for (c in seed) h = h * 31 + c.code
        // % keeps the sign of h; adding size and taking % again maps -1 to 5. For example, "ab"
        // gives 97 × 31 + 98 = 3105, and 3105 % 6 = 3, so race_avatar4.
        val index = ((h % AvatarPalette.size) + AvatarPalette.size) % AvatarPalette.size
        return AvatarPalette[index]
    }
}
