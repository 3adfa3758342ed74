/*
 * Loads the race fonts from shared resources and groups them into four FontFamily values.
 * RaceTheme provides these to a subtree through two static composition locals. It must wrap any
 * content that calls the RaceText factories, since those read LocalRaceFonts directly, while
 * LocalRaceFontsOrNull lets code test for the theme without throwing.
 */
package com.rensavan.feature.activity.race

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

import com.rensavan.feature.shared.resources.Res
import com.rensavan.feature.shared.resources.bebas_neue
import com.rensavan.feature.shared.resources.jetbrains_mono
import com.rensavan.feature.shared.resources.puhuiti_bold
import com.rensavan.feature.shared.resources.puhuiti_heavy
import com.rensavan.feature.shared.resources.puhuiti_regular

import org.jetbrains.compose.resources.Font

/** body 字族里除 regular 之外、由 bold 字体文件承担的粗度 */
val BODY_BOLD_WEIGHTS = listOf(FontWeight.Medium, FontWeight.SemiBold, FontWeight.Bold, FontWeight.ExtraBold)

/**
 * RACE 字体：页面用 [RaceTheme] 包一层，原子组件通过 [LocalRaceFonts] 取字族。
 */
val LocalRaceFonts = staticCompositionLocalOf<RaceFonts> {
    // Any read of LocalRaceFonts with no RaceTheme above it lands here and throws
    // IllegalStateException.
    error("A 页面必须包在 RaceTheme 里")
}

/**
 * 与 LocalRaceFonts 同值；未被 RaceTheme 包裹时为 null。
 */
val LocalRaceFontsOrNull = staticCompositionLocalOf<RaceFonts?> { null }

/** 各字族的 em 度量常量 */
val METRICS_BEBAS = FontMetricsEm(0.90f, 0.30f)
val METRICS_PUHUITI = FontMetricsEm(1.06f, 0.34f)
val METRICS_MONO = FontMetricsEm(1.02f, 0.30f)

/** 向内容提供 RACE 字族 */
@Composable
fun RaceTheme(content: @Composable () -> Unit) {
    val fonts = rememberRaceFonts()
    // Both locals get the same remembered instance, so the whole-subtree recomposition of a static
    // local happens only when that instance changes.
    CompositionLocalProvider(
        LocalRaceFonts provides fonts,
        LocalRaceFontsOrNull provides fonts,
        content = content,
    )
}

@Composable
fun rememberRaceFonts(): RaceFonts {
    val heavy = Font(Res.font.puhuiti_heavy, weight = FontWeight.Black)
    val bebas = Font(Res.font.bebas_neue, weight = FontWeight.Normal)
    val mono = Font(Res.font.jetbrains_mono, weight = FontWeight.Normal)
    val body = Font(Res.font.puhuiti_regular, weight = FontWeight.Normal, style = FontStyle.Normal,
        variationSettings = FontVariation.Settings())
    val boldBody = BODY_BOLD_WEIGHTS.map { w ->
        Font(Res.font.puhuiti_bold, weight = w, style = FontStyle.Normal, variationSettings = FontVariation.Settings())
    }
    // The Font values are recreated on each recomposition but serve as keys, so RaceFonts is
    // rebuilt only when one of them, or the boldBody list, compares unequal.
    return remember(heavy, bebas, mono, body, boldBody) {
        // The body family lists regular at Normal plus four entries all backed by the bold file,
        // so Medium through ExtraBold requested via RaceText.sans render with puhuiti_bold.
        RaceFonts(
            heavy = FontFamily(heavy),
            bebas = FontFamily(bebas),
            mono = FontFamily(mono),
            // body：regular 放第一，其余粗度走 bold 文件
            body = FontFamily(listOf(body) + boldBody),
        )
    }
}
