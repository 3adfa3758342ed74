package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.navigation.NavController

import com.rensavan.feature.activity.paid.IntroBlock

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

/**
 * Column content that previews the form's intro blocks. Opening it clears focus first, then
 * navigates to the intro editor route.
 */
internal class PreviewCardSection(
    private val focus: FocusManager,
    private val navController: NavController,
    private val fDelegate: State<ComposeForm>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(raceComposeSection: ColumnScope, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    1658184266, changed, -1,
                    "com.rensavan.feature.activity.compose.ActivityComposeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ActivityComposeScreen.kt:160)"
                )
            }
            val blocks: List<IntroBlock> = `ActivityComposeScreen$lambda$1`(fDelegate).getBlocks()
            composer.startReplaceGroup(-1633490746)
            // The callback is rebuilt when the focus manager or nav controller instance changes.
            // Without this check it would keep calling stale references.
            val invalid = composer.changedInstance(focus) or composer.changedInstance(navController)
            val manager = focus
            val controller = navController
            var onOpen: Any? = composer.rememberedValue()
            if (invalid || onOpen === Composer.Companion.getEmpty()) {
                // Clear focus first, then open the intro editor.
                val value = {
                    `ActivityComposeScreen$afterBlur`(manager) {
                        // Mask 6 leaves navOptions and navigatorExtras at their defaults, so this
                        // is a plain navigation by route.
                        NavController.`navigate$default`(controller, "activityPaid/compose/intro", null, null, 6, null)
                    }
                }
                composer.updateRememberedValue(value)
                onOpen = value
            }
            composer.endReplaceGroup()
            ComposePreviewCard(blocks, onOpen as Function0<Unit>, composer, 0)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
