package com.rensavan.feature.square.board;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import com.rensavan.feature.common.warm.WarmOptionsKt;
import com.rensavan.feature.match.data.model.SportCategory;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no state, so the single INSTANCE is shared by every caller.
 */
final class ComposableSingletonsSquareFilterSheetLambda1 implements Function3<SportCategory, Composer, Integer, Unit> {
    public static final ComposableSingletonsSquareFilterSheetLambda1 INSTANCE = new ComposableSingletonsSquareFilterSheetLambda1();

    ComposableSingletonsSquareFilterSheetLambda1() {
    }

    @Override
    public Unit invoke(SportCategory sportCategory, Composer composer, Integer num) {
        invoke(sportCategory, composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(SportCategory category, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter(category, "it");
        // Skips only when the 0x11 flag bits equal 16 and the composer permits skipping; any other
        // value re-emits the header.
        if (($changed & 0x11) == 16 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            // Trace start and end use the same check, so the two calls stay paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(682385981, $changed, -1,
                        "com.rensavan.feature.square.board.ComposableSingletons$SquareFilterSheetKt.lambda$682385981.<anonymous> (SquareFilterSheet.kt:137)");
            }
            // Header for step 02 of the filter sheet: the sport selection
            WarmOptionsKt.WarmStepHeader("02", "\u8fd0\u52a8\u9879\u76ee", "\u5355\u9009", null, $composer, 438, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
