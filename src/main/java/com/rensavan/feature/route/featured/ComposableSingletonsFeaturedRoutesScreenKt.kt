package com.rensavan.feature.route.featured

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.rensavan.design.component.SbEmptyState

/**
 * Holds one shared instance of the empty-state item lambda so it is reused across compositions
 * instead of being rebuilt each time.
 */
internal object `ComposableSingletons$FeaturedRoutesScreenKt` {
  // Empty-list placeholder item shown when there are no featured routes
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$1584500390`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
          1584500390,false,
          @Composable { _: LazyItemScope ->
            SbEmptyState("暂无推荐路线") }) as Function3<LazyItemScope, Composer, Int, Unit>
}
