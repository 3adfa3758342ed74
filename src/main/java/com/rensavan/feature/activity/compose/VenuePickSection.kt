package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

/**
 * Column content for the venue part of the compose form. It renders the venue card, and a pick
 * hands the venue-visibility state and true to ActivityComposeScreen$lambda$19.
 */
internal class VenuePickSection(
    private val fDelegate: State<ComposeForm>,
    private val showVenueDelegate: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(raceComposeSection: ColumnScope, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1518078682, changed, -1,
                    "com.rensavan.feature.activity.compose.ActivityComposeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ActivityComposeScreen.kt:157)"
                )
            }
            val f = `ActivityComposeScreen$lambda$1`(fDelegate)
            composer.startReplaceGroup(5004770)
            val showVenue = this@VenuePickSection.showVenueDelegate
            var onPick: Any? = composer.rememberedValue()
            // Created once per group. The captured state holder never changes, so no keys
            // invalidate it.
            if (onPick === Composer.Companion.getEmpty()) {
                val value = { `ActivityComposeScreen$lambda$19`(showVenue, true) }
                composer.updateRememberedValue(value)
                onPick = value
            }
            composer.endReplaceGroup()
            VenuePickCard(f, onPick as Function0<Unit>, composer, 48)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
