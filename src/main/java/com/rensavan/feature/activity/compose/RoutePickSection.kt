package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Dp

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLineBoxKt
import com.rensavan.feature.activity.race.RaceText

import kotlin.Pair
import kotlin.TuplesKt
import kotlin.Unit
import kotlin.collections.CollectionsKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Intrinsics

/**
 * Column content for the route part of the compose form. It shows the route card for the current
 * form and, under it, a row of source labels.
 */
internal class RoutePickSection(
    private val fDelegate: State<ComposeForm>,
    private val showRouteDelegate: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(raceComposeSection: ColumnScope, composer: Composer, changed: Int) {
        // With bit 16 set and bit 1 clear in changed, the scope argument counts as unchanged. If
        // the composer also allows skipping, the whole body is skipped and the previous output is
        // kept.
        if ((changed and 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -2036775409, changed, -1,
                    "com.rensavan.feature.activity.compose.ActivityComposeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ActivityComposeScreen.kt:149)"
                )
            }
            val f = `ActivityComposeScreen$lambda$1`(fDelegate)
            composer.startReplaceGroup(5004770)
            val showRoute = this@RoutePickSection.showRouteDelegate
            // Built once and reused while this group lives. It captures only the state holder, so
            // it needs no keys and the card gets the same callback instance on every pass.
            var onPick: Any? = composer.rememberedValue()
            if (onPick === Composer.Companion.getEmpty()) {
                // The callback hands the route-visibility state and true to
                // ActivityComposeScreen$lambda$16.
                val value = { `ActivityComposeScreen$lambda$16`(showRoute, true) }
                composer.updateRememberedValue(value)
                onPick = value
            }
            composer.endReplaceGroup()
            RoutePickCard(f, onPick as Function0<Unit>, composer, 48)
            // Mask 13 (binary 1101) leaves start, end and bottom at their defaults, so only the
            // 8dp top padding applies.
            val modifier = PaddingKt.`padding_qDBjuR0$default`(
                Modifier.Companion,
                0.0f, Dp.constructor_impl(8f), 0.0f, 0.0f, 13, null
            )
            // Labels sit 14dp apart and align to the top of the row.
            val horizontalArrangement = Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(14f))
            ComposerKt.sourceInformationMarkerStart(
                composer, 693286680,
                "CC(Row)P(2,1,3)99@5124L58,100@5187L130:Row.kt#2w3rfo"
            )
            val measurePolicy = RowKt.rowMeasurePolicy(
                horizontalArrangement,
                Alignment.Companion.getTop(), composer, 6
            )
            ComposerKt.sourceInformationMarkerStart(
                composer, -1323940314,
                "CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh"
            )
            val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap = composer.getCurrentCompositionLocalMap()
            val materialized = ComposedModifierKt.materializeModifier(
                composer,
                modifier
            )
            val factory = ComposeUiNode.Companion.getConstructor()
            ComposerKt.sourceInformationMarkerStart(
                composer, -692256719,
                "CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp"
            )
            // Fails fast unless the composer carries an applier, before any node is created.
            if (!(composer.getApplier() is Applier<*>)) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // A layout node is created only on first insertion. Later passes reuse the existing
            // node.
            if (composer.getInserting()) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val update = Updater.constructor_impl(composer)
            Updater.set_impl_2(update, measurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy())
            Updater.set_impl_2(update, localMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals())
            val setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash()
            // The key hash is written only when inserting or when it differs from the stored
            // value, which avoids a node update on every pass.
            if (update.getInserting() || !Intrinsics.areEqual(
                    update.rememberedValue(),
                    currentCompositeKeyHash
                )
            ) {
                update.updateRememberedValue(currentCompositeKeyHash)
                update.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl_2(update, materialized, ComposeUiNode.Companion.getSetModifier())
            ComposerKt.sourceInformationMarkerStart(composer, -407735110, "C101@5232L9:Row.kt#2w3rfo")
            val scope: RowScope = RowScopeInstance.INSTANCE
            composer.startReplaceGroup(1140147656)
            // Selectable sources are drawn bold in ink; the caption and separators stay muted.
            val chips: Iterable<Pair<String?, Boolean?>> = CollectionsKt.listOf(
                *arrayOf(
                    TuplesKt.to("可选来源：", false),
                    TuplesKt.to("我的路线", true),
                    TuplesKt.to("·", false),
                    TuplesKt.to("官方路线库", true),
                    TuplesKt.to("·", false),
                    TuplesKt.to("我的收藏", true)
                )
            )
            // The list always holds the same six entries in the same order, so every pass emits
            // the same label calls.
            for (chip in chips) {
                val label = chip.component1() as String
                val on = chip.component2() as Boolean
                RaceLineBoxKt.RaceLabel__4IGK_g(
                    label,
                    null,
                    if (on) RaceColors.INSTANCE.getInk_0d7_KjU() else RaceColors.INSTANCE.getMute_0d7_KjU(),
                    0L,
                    null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0,
                    null,
                    RaceText.INSTANCE.sans(
                        12f, if (on) FontWeight.Companion.getBold() else FontWeight.Companion.getNormal(),
                        0.0f, 0.0f,
                        composer, (LineHeightStyle.`$stable` shl 12) or 6, 12
                    ),
                    composer, 0,
                    0, 65530
                )
            }
            composer.endReplaceGroup()
            // Closes in reverse order of opening: the Row body marker, then the node from
            // startReusableNode, then the ReusableComposeNode, Layout and Row markers.
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
