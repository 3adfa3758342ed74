package com.rensavan.feature.square.board;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import com.rensavan.feature.match.data.model.SportCategory;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$SquareFilterSheetKt {
    public static final ComposableSingletons$SquareFilterSheetKt INSTANCE = new ComposableSingletons$SquareFilterSheetKt();

    /**
     * Built once when the class loads and returned unchanged by the getter, so every composition
     * receives the same lambda under key 682385981.
     */
    private static Function3<SportCategory, Composer, Integer, Unit> lambda682385981 = (Function3) ComposableLambdaKt.composableLambdaInstance(682385981, false, ComposableSingletonsSquareFilterSheetLambda1.INSTANCE);

    public final Function3<SportCategory, Composer, Integer, Unit> getLambda$682385981$shared_feature_release() {
        return lambda682385981;
    }
}
